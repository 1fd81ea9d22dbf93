/*
 * Shows a non-cancelable confirmation dialog whose texts come from its arguments bundle and
 * reports a positive-button press to its parent fragment. newDialog packs the strings into the
 * arguments, and the lazy properties read them back when onCreateDialog builds the AlertDialog.
 * The parent fragment must implement Listener.
 */
package com.tordato.utils.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.tordato.radios.at.R

class MessageDialog : DialogFragment() {
    interface Listener {
        fun onDialogConfirmed(tag: String?)
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private var listener: Listener? = null

    val title by lazy {
        requireArguments().getString(ARG_TITLE, null)
    }

    val message by lazy {
        requireArguments().getString(ARG_MESSAGE)
    }

    val positive by lazy {
        requireArguments().getString(ARG_POSITIVE)
    }

    val negative by lazy {
        requireArguments().getString(ARG_NEGATIVE, null)
    }

    init {
        // Back presses and outside taps don't dismiss it; only the buttons close it.
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if there is no parent fragment, or if the parent doesn't implement Listener.
        listener = requireParentFragment() as Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The fragment's tag is passed on, so one parent can tell several dialogs apart; the negative
     * button only dismisses.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext(), R.style.Best_Base_Dialog)
            .setTitle(title).setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                listener!!.onDialogConfirmed(tag)
            }
            .setNegativeButton(negative, null)
            .create()

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"

        fun newDialog(
            title: String?, message: String, positive: String, negative: String,
        ) = MessageDialog().apply {
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_MESSAGE to message,
                ARG_POSITIVE to positive,
                ARG_NEGATIVE to negative,
            )
        }
    }
}
