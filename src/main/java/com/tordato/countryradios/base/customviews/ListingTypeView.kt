/*
 * A two-button toggle in which exactly one button is visible at a time, and the visible button is
 * the selected one. Every path goes through updateSelection, which stores the flag, sets
 * visibility and selection on both buttons, and tells the listener only when asked to. Clicking
 * the visible second button selects (true) and clicking the visible first button deselects
 * (false), so each click flips the state.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.databinding.ImageButtonsBinding
import android.view.LayoutInflater

class ListingTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    fun interface OnTypeSelectedListener {
        fun onTypeChanged(isGridSelected: Boolean)
    }

    /**
     * Inflating with this view as parent attaches the buttons directly into this layout.
     */
    private val binding: ImageButtonsBinding =
        ImageButtonsBinding.inflate(LayoutInflater.from(context), this)

    private var listener: OnTypeSelectedListener? = null
    private var selected: Boolean = false

    init {
        // Starts unselected without notifying, since no listener can be set yet at this point.
        updateSelection(selected, false)
        bindClickListeners()
    }

    private fun updateSelection(selected: Boolean, notifyListener: Boolean) {
        this.selected = selected

        if (selected) {
            binding.secondButton.isSelected = false
            binding.secondButton.visibility = View.INVISIBLE
            binding.firstButton.isSelected = true
            binding.firstButton.visibility = View.VISIBLE
        } else {
            binding.secondButton.isSelected = true
            binding.secondButton.visibility = View.VISIBLE
            binding.firstButton.isSelected = false
            binding.firstButton.visibility = View.INVISIBLE
        }

        if (notifyListener) {
            listener?.onTypeChanged(selected)
        }
    }

    private fun bindClickListeners() {
        binding.secondButton.setOnClickListener { onSelectClicked(it) }
        binding.firstButton.setOnClickListener { onDeselectClicked(it) }
    }

    private fun onSelectClicked(view: View) {
        updateSelection(true, true)
    }

    private fun onDeselectClicked(view: View) {
        updateSelection(false, true)
    }

    /**
     * Sets the state from code, for example restoring a saved value with notifyListener false so
     * the listener does not fire.
     */
    fun setSelection(selected: Boolean, notifyListener: Boolean) {
        updateSelection(selected, notifyListener)
    }

    /**
     * The flag is forwarded to both buttons because disabling the parent alone leaves the child
     * buttons clickable.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.secondButton.isEnabled = enabled
        binding.firstButton.isEnabled = enabled
        super.setEnabled(enabled)
    }

    /**
     * Only one listener is kept: a new one replaces the previous one, and null removes it.
     */
    fun setOnListTypeSelected(listener: OnTypeSelectedListener?) {
        this.listener = listener
    }
}
