/*
 * Shows an alarm settings row and keeps it in step with shared preferences. When the preference is
 * attached, it loads the on/off flag, the time and the set of weekday codes; on bind, it pushes
 * them into the row's widgets. Later changes to the switch or a day toggle write the flag and the
 * day set back, but nothing here writes the time: tapping the time button only passes the time key
 * to clickListener, and reloadTime rereads the stored value. bindingInProgress silences saving
 * while onBindViewHolder sets widget states.
 */
package com.tordato.countryradios.preference.alarm

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import androidx.core.content.edit
import androidx.core.view.children
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import app.databinding.SettingsBinding
import com.garlano.ituner.preference.TimePreference
import navigation.LayoutIds
import navigation.ResString
import settings.PrefKeys
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class AlarmPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    /**
     * Set by loadPreferences when the preference is attached, and read by updateTimeText during
     * bind, so bind depends on attach having run first.
     */
    lateinit var time: LocalTime
        private set
    lateinit var binding: SettingsBinding

    var clickListener: OnTextSelectedListener? = null
    /**
     * Holds Calendar day-of-week codes "1" (Sunday) to "7" (Saturday) as strings; loadPreferences
     * replaces the whole set rather than merging into it.
     */
    var selectedDays: MutableSet<String> = mutableSetOf()
    private val timeFormatter: DateTimeFormatter

    var enabled: Boolean = false
        private set

    init {
        layoutResource = LayoutIds.alarmPreference
        val is24h = DateFormat.is24HourFormat(context)
        // Chooses a 24-hour rendering when the device uses a 24-hour clock and an AM/PM rendering
        // otherwise, whatever the device's own locale is.
        timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(if (is24h) Locale.FRENCH else Locale.US)
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        loadPreferences()
    }

    val isBound: Boolean
        get() = ::binding.isInitialized

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Rebound on every bind, because the row's views can change between binds.
        binding = SettingsBinding.bind(holder.itemView)

        // The switch listener is attached before the flag is raised, so the isChecked assignment
        // below reaches onSwitchChanged, but its savePreferences call returns early.
        binding.switchCompat.setOnCheckedChangeListener(::onSwitchChanged)
        bindingInProgress = true

        setupWeekdayButtons()
        binding.switchCompat.isChecked = enabled
        setWeekdaysEnabled(enabled)
        updateTimeText()
        updateDayToggles()

        binding.button.setOnClickListener(::onTimeClick)

        // Day listeners are attached only after updateDayToggles, so on a first bind those
        // checked-state assignments reach no listener.
        bindListeners()

        bindingInProgress = false
    }

    private fun onSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        enabled = isChecked
        setWeekdaysEnabled(isChecked)
        savePreferences()
    }

    private fun onTimeClick(view: View) {
        val key = view.context.getString(PrefKeys.timeKey())
        clickListener?.onTextSelected(key)
    }

    // Day codes follow Calendar's day-of-week numbering (1 = Sunday)
    private fun onDayToggled(button: CompoundButton, isChecked: Boolean) {
        // Worked example: turning thirdToggle on adds "4" (Wednesday) to selectedDays, and turning
        // it off removes "4".
        val dayCode = when (button) {
            binding.seventhToggle -> "1"
            binding.firstToggle -> "2"
            binding.secondToggle -> "3"
            binding.thirdToggle -> "4"
            binding.fourthToggle -> "5"
            binding.fifthToggle -> "6"
            binding.sixthToggle -> "7"
            else -> null
        }
        // A button outside the seven toggles leaves the set unchanged and triggers no save.
        dayCode?.let {
            if (isChecked) selectedDays.add(it) else selectedDays.remove(it)
            savePreferences()
        }
    }

    fun setupWeekdayButtons() {
        val weekdayButtons = listOf(
            binding.firstToggle,
            binding.secondToggle,
            binding.thirdToggle,
            binding.fourthToggle,
            binding.fifthToggle,
            binding.sixthToggle,
            binding.seventhToggle
        )
        // The default order runs Monday to Sunday; a LinkedList allows dropping the tail and
        // pushing to the head cheaply.
        val reorderedList = LinkedList(weekdayButtons)
        val calendar = Calendar.getInstance()
        // Put Sunday first when the week starts on Sunday
        if (calendar.firstDayOfWeek == 1) {
            reorderedList.removeLast()
            reorderedList.addFirst(binding.seventhToggle)
        }
        // The container is refilled with exactly these seven buttons, in the chosen order, which
        // setWeekdaysEnabled later walks through.
        binding.container.removeAllViews()
        for (button in reorderedList) {
            binding.container.addView(button)
        }
        // Each label is the first two characters of the localized name, for example "Monday"
        // becomes "Mo".
        setDayLabel(binding.firstToggle, context.getString(ResString.monday).take(2))
        setDayLabel(binding.secondToggle, context.getString(ResString.tuesday).take(2))
        setDayLabel(binding.thirdToggle, context.getString(ResString.wednesday).take(2))
        setDayLabel(binding.fourthToggle, context.getString(ResString.thursday).take(2))
        setDayLabel(binding.fifthToggle, context.getString(ResString.friday).take(2))
        setDayLabel(binding.sixthToggle, context.getString(ResString.saturday).take(2))
        setDayLabel(binding.seventhToggle, context.getString(ResString.sunday).take(2))
    }

    /**
     * Setting both texts keeps the label the same whether the toggle is checked or not.
     */
    fun setDayLabel(button: ToggleButton, label: String) {
        button.textOff = label
        button.textOn = label
    }

    fun bindListeners() {
        val listener = CompoundButton.OnCheckedChangeListener { button, checked -> onDayToggled(button, checked) }
        binding.firstToggle.setOnCheckedChangeListener(listener)
        binding.secondToggle.setOnCheckedChangeListener(listener)
        binding.thirdToggle.setOnCheckedChangeListener(listener)
        binding.fourthToggle.setOnCheckedChangeListener(listener)
        binding.fifthToggle.setOnCheckedChangeListener(listener)
        binding.sixthToggle.setOnCheckedChangeListener(listener)
        binding.seventhToggle.setOnCheckedChangeListener(listener)
    }

    fun setWeekdaysEnabled(enabled: Boolean) {
        binding.button.isEnabled = enabled
        binding.container.children.forEach { it.isEnabled = enabled }
    }

    fun updateTimeText() {
        binding.button.text = timeFormatter.format(time)
    }

    /**
     * This reverses onDayToggled's mapping; any code missing from selectedDays unchecks its
     * toggle.
     */
    fun updateDayToggles() {
        val days = listOf("1", "2", "3", "4", "5", "6", "7")
        days.forEach { day ->
            val isChecked = selectedDays.contains(day)
            when (day) {
                "1" -> binding.seventhToggle.isChecked = isChecked
                "2" -> binding.firstToggle.isChecked = isChecked
                "3" -> binding.secondToggle.isChecked = isChecked
                "4" -> binding.thirdToggle.isChecked = isChecked
                "5" -> binding.fourthToggle.isChecked = isChecked
                "6" -> binding.fifthToggle.isChecked = isChecked
                "7" -> binding.sixthToggle.isChecked = isChecked
            }
        }
    }

    /**
     * Receives the preference key of the alarm time when the time button is tapped.
     */
    fun interface OnTextSelectedListener {
        fun onTextSelected(text: String)
    }

    var bindingInProgress = false

    /**
     * A null value gives midnight; splitting the hour and minute is left to TimePreference.
     */
    fun parseTime(value: String?): LocalTime =
        value?.let { LocalTime.of(TimePreference.parseHour(it), TimePreference.parseMinute(it)) } ?: LocalTime.of(0, 0)

    fun getStringRes(id: Int): String = context.getString(id)

    fun loadPreferences() {
        // With nothing stored, the defaults are disabled, "08:00" and no selected days.
        sharedPreferences!!.run {
            enabled = getBoolean(getStringRes(ResString.alarmEnabledKey), false)

            val timeStr = getString(getStringRes(PrefKeys.timeKey()), "08:00")
            time = parseTime(timeStr)

            val stored = getStringSet(getStringRes(ResString.alarmDaysKey), null)
            // Copied into a new mutable set, so later add and remove calls change this
            // preference's own set and not the instance returned by getStringSet.
            selectedDays = stored?.toMutableSet() ?: mutableSetOf()
        }
    }

    fun savePreferences() {
        // Returns without writing while a bind is in progress or when the preference has no shared
        // preferences.
        if (bindingInProgress) return
        val prefs = sharedPreferences ?: return
        // A snapshot is stored, so later changes to selectedDays don't alter the set just handed
        // to the editor.
        val daysCopy = selectedDays.toSet()
        prefs.edit {
            putBoolean(getStringRes(ResString.alarmEnabledKey), enabled)
            putStringSet(getStringRes(ResString.alarmDaysKey), daysCopy)
        }
    }

    /////////////////////////////////////// PUBLIC METHODS ////////////////////////////////////////////////////////

    fun reloadTime() {
        // Rereads a time that was written under the time key elsewhere and refreshes the button
        // text; it does nothing before the first bind.
        if (!isBound) return
        sharedPreferences?.run {
            val timeStr = getString(getStringRes(PrefKeys.timeKey()), "08:00")
            time = parseTime(timeStr)
            updateTimeText()
        }
    }

    fun setAlarmEnabled(enabled: Boolean) {
        // Calls made before a binding exists are dropped, so neither the flag nor the stored value
        // changes until the row has been bound.
        if (!isBound) return
        this.enabled = enabled
        binding.switchCompat.isChecked = enabled
        // Enables or disables the time button and day toggles to match enabled.
        setWeekdaysEnabled(enabled)
        savePreferences()
    }
}
