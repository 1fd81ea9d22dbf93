/*
 * Shows a sleep-timer row with a duration button, a toggle icon button and a stop-time label, and
 * keeps its state in the preference's SharedPreferences. State is read into minutes, startedAt and
 * active when the preference attaches, then drawn when its view is bound. Toggling records the
 * current time as the start, redraws, persists, and tells the registered listener when the timer
 * expires. The public setters and reloaders do nothing until the first bind, because they touch
 * the view binding.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import app.databinding.ControlsBinding
import app.settings.AppHelpers
import res.R
import settings.SleepTimerKeys
import java.text.DateFormat
import java.util.Date

/**
 * A preference widget to manage a sleep timer.
 */
class SleepTimerPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    companion object

    /**
     * Callbacks for the host. Both times are epoch milliseconds, and the expiry is the start plus
     * minutes times 60,000.
     */
    interface SleepTimerListener {
        fun onTimerStarted(timeWhenStarted: Long, timeWhenExpires: Long)
        fun onTimerStopped()
        fun onDurationPick(title: String, minutes: Int)
    }

    private lateinit var binding: ControlsBinding
    private var listener: SleepTimerListener? = null
    /**
     * Timer length in minutes. It defaults to 15 when nothing is stored.
     */
    private var minutes: Int = 0

    private var active: Boolean = false

    /**
     * Epoch milliseconds when the timer was started, or 0 when it is off. On load, active is
     * derived as startedAt greater than 0.
     */
    private var startedAt: Long = 0L

    // Set while binding the views so that the initial UI refresh does not write the state back.
    private var suppressPersist = false

    init {
        layoutResource = R.layout.controls
    }

    override fun onAttachedToHierarchy(manager: PreferenceManager) {
        super.onAttachedToHierarchy(manager)
        // Loading here, before any bind, means the first onBindViewHolder already draws the stored
        // values.
        loadState()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        binding = ControlsBinding.bind(holder.itemView)
        suppressPersist = true
        updateDurationText()
        updateIcon()
        updateStopText()
        bindListeners()
        suppressPersist = false
    }

    fun bindListeners() {
        binding.button.setOnClickListener { v ->
            val title = v.getContext().getString(SleepTimerKeys.durationKey())
            listener?.onDurationPick(title, minutes)
        }

        // Switching on stamps now as the start, and switching off clears it to 0. With minutes 15
        // and a start of T, the listener receives T and T + 900,000.
        binding.imageButton.setOnClickListener { _ ->
            active = !active
            startedAt = if (active) now() else 0L

            refresh()
            saveState()

            if (active) {
                listener?.onTimerStarted(startedAt, startedAt + minutes * 60_000L)
            } else {
                listener?.onTimerStopped()
            }
        }
    }

    fun setListener(listener: SleepTimerListener?) {
        this.listener = listener
    }

    // --------------------
    // STATE
    // --------------------

    fun setTimerActive(active: Boolean) {
        // Before the first bind there are no views to refresh, so the call is dropped rather than
        // remembered.
        if (!hasBinding()) return
        this.active = active
        startedAt = if (active) now() else 0L
        refresh()
        saveState()
    }

    fun reloadDuration() {
        if (!hasBinding()) return
        val prefs = sharedPreferences ?: return
        minutes = prefs.getInt(key(SleepTimerKeys.durationKey()), 15)
        updateDurationText()
    }

    fun reloadActive() {
        if (!hasBinding()) return
        val prefs = sharedPreferences ?: return
        startedAt = prefs.getLong(key(SleepTimerKeys.startTimeKey()), 0L)
        active = startedAt > 0L
        refresh()
    }

    private fun loadState() {
        val prefs = sharedPreferences!!
        minutes = prefs.getInt(key(R.string.sleep_timer_duration_minutes), 15)
        startedAt = prefs.getLong(key(SleepTimerKeys.startTimeKey()), 0L)
        active = startedAt > 0L
    }

    private fun saveState() {
        if (suppressPersist) return
        val prefs = sharedPreferences ?: return

        // Stores the start time while active and 0 while off, under the key named by the
        // sleep_timer_end string.
        val end = if (active) startedAt else 0L

        prefs.edit {
            putLong(key(R.string.sleep_timer_end), end)
        }
    }

    // --------------------
    // UI
    // --------------------

    fun refresh() {
        updateIcon()
        updateStopText()
    }

    fun updateIcon() {
        val icon = if (active) {
            R.drawable.ic_bedtime_black
        } else {
            R.drawable.ic_bedtime_off_black
        }
        binding.imageButton.setImageResource(icon)
        // The duration button is disabled while the timer runs, so minutes cannot change under a
        // running timer.
        binding.button.isEnabled = !active
    }

    fun updateStopText() {
        if (!active) {
            binding.titleView.visibility = View.INVISIBLE
            return
        }

        // With minutes 30 and a start at 22:00, this gives 22:30, shown in the locale's short time
        // format.
        val stopAt = startedAt + minutes * 60_000L
        val text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopAt))

        binding.titleView.visibility = View.VISIBLE
        binding.titleView.text = "Stopping at $text"
    }

    fun updateDurationText() {
        // Converts to seconds for the formatter, so 15 minutes is passed as 900.
        val seconds = minutes * 60L
        binding.button.text = AppHelpers.formatDurationShort(seconds)
    }

    private fun hasBinding(): Boolean = ::binding.isInitialized

    /**
     * Preference keys are the text of string resources, resolved through the context on each call.
     */
    private fun key(resId: Int): String = context.getString(resId)

    fun now(): Long = System.currentTimeMillis()
}
