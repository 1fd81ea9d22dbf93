/*
 * Builds a settings screen from the XML resource passed to newInstance and keeps it in sync with
 * stored preferences, the radio database, billing state and the media service. Setup inflates the
 * XML, fills dynamic lists (countries, equalizer presets, radio choices) and attaches listeners to
 * the alarm and sleep-timer preferences. Between onStart and onStop the fragment listens to
 * shared-preference changes, app broadcasts and purchase events, and each one re-runs the matching
 * refresh helper. Custom preference types open dedicated dialog fragments, and clicks on the
 * account, upgrade, subscription and tracking items start their flows. Alarm and sleep-timer
 * changes are checked for exact-alarm permission before anything is scheduled.
 */
package com.tordato.countryradios.screens.preferences

import account.AccountScreen
import alarmdialogs.AlarmTimeDialog
import alarmpermissions.AlarmPermissionsDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference
import app.application.BaseApplication
import appres.Colors
import appres.Drawables
import appres.PreferenceXmls
import appres.Strings
import billing.AppSkuPrice
import billing.BillingClient
import billingcallbacks.BillingStatusCallback
import billingcallbacks.checkStatus
import billingcallbacks.showPurchaseOptions
import billingcallbacks.startPurchase
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.SupportPreference
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.utils.ExactAlarmPermissions
import com.garlano.ituner.utils.SleepTimerManager
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import config.FeatureFlags
import app.dataprovider.entity.DaoSession
import app.settings.SettingApplier
import util.ReceiverRegistry
import helpers.NotificationHelper
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mediabrowser.MediaBrowserConnection
import app.events.CountryItem
import app.events.RadioItem
import app.preference.dialog.ExpandableListPreferenceDialog
import app.preference.dialog.ImageListPreferenceDialog
import app.preference.dialog.NumberPickerDialog
import app.preference.dialog.HelpDialog
import app.preference.dialog.TimePreferenceDialog
import app.preference.dialog.WebViewPreferenceDialog
import screentracking.ScreenTracker
import sleeptimerdialogs.SleepTimerCustomDialog
import subscription.SubscriptionStatus
import upgrade.UpgradeScreen
import app.media2.MediaType
import app.media2.UserSelectionRepository

/**
 * Serves as the preference UI and as its own SharedPreferences listener, so one class both renders
 * settings and reacts when they are written.
 */
class PreferencesFragment :
    PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Resolved lazily because the application singleton is only needed once the fragment is
     * running.
     */
    private val analytics by lazy { BaseApplication.getInstance().eventTracker() }
    private val settingsStore by lazy { BaseApplication.getInstance().billingModule }

    /**
     * Purchase callbacks are re-posted to the main looper before touching preferences, because
     * preference views may only be changed on that thread. Registered in onStart and removed in
     * onStop.
     */
    private val alarmListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(
            product: AppSkuPrice?,
            isPremium: Boolean
        ) {
            Handler(Looper.getMainLooper()).post {
                updatePreferenceVisibility()
                updateEqualizerPresets()
            }
        }
    }

    /**
     * Receives app broadcasts while the fragment is started. A user-selection update rebuilds both
     * radio lists. The permission-success action is accepted but does nothing, and intents without
     * an action are ignored.
     */
    private val userUpdateReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                when (intent.action ?: return) {
                    "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> refreshRadioPreferences()
                    "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS" -> {}
                }
            }
        }

    companion object {
        private const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"

        /**
         * Stores the XML resource id in the arguments bundle so it survives fragment recreation;
         * preferencesResId reads it back.
         */
        fun newInstance(
            prefsRes: Int
        ): PreferencesFragment =
            PreferencesFragment().apply {
                arguments = Bundle().apply { putInt(ARG_PREFERENCES_RES, prefsRes) }
            }
    }

    /**
     * Guarded by isAdded because it also runs from the broadcast receiver, possibly after detach.
     * Recent and favorite radios are queried once and the same lists feed both the alarm-radio and
     * default-radio preferences.
     */
    private fun refreshRadioPreferences() {
        if (!isAdded) return
        val dropdown =
            findPreference<ExpandableListPreference>(
                resources.getString(Strings.prefAlarmRadio)
            )
        val lookup =
            findPreference<ExpandableListPreference>(
                resources.getString(Strings.prefDefaultRadio)
            )
        // Either preference may be missing from the current XML; the database is only queried when
        // at least one is present.
        if (dropdown == null && lookup == null) return
        // The value named country is the database session that the repository queries and radio
        // lookups take.
        val country = BaseApplication.getInstance().getDatabase()
        val types = listOf(MediaType.MediaKind.RADIO)
        val userRadios = UserSelectionRepository.getRecent(country, types)
        val savedRadios = UserSelectionRepository.getFavorites(country, types)

        dropdown?.let { d ->
            populateRadioEntries(d, country, userRadios, savedRadios)
        }
        lookup?.let { l ->
            populateRadioPreference(l, country, userRadios, savedRadios)
        }
    }

    /**
     * The two flags pick which part of the sleep-timer preference reloads; onResume passes (false,
     * true) so only the active state is refreshed.
     */
    private fun refreshSleepTimerSummary(
        updateDuration: Boolean,
        updateEnabled: Boolean
    ) {
        val preference =
            findPreference<SleepTimerPreference>(getString(Strings.prefSleepTimer))
                ?: return
        if (updateDuration) {
            preference.reloadDuration()
        }
        if (updateEnabled) {
            preference.reloadActive()
        }
    }

    /**
     * With force false this does nothing; the only caller passes true after the alarm time key
     * changes.
     */
    private fun refreshAlarmSummary(force: Boolean) {
        if (!force) return
        val preference = findPreference<AlarmPreference>(getString(Strings.prefAlarm)) ?: return
        preference.reloadTime()
    }

    /**
     * Runs at setup and again on each resume so the summary follows subscription changes made
     * outside this screen.
     */
    private fun updateSubscriptionSummary() {
        val pref =
            findPreference<Preference>(getString(Strings.prefSubscription)) ?: return
        val context =
            requireContext()
        val isUnlocked = SubscriptionStatus.isActive(context)
        pref.setSummary(if (isUnlocked) Strings.subscriptionActive else Strings.subscriptionInactive)
    }

    /**
     * Fills three parallel arrays that share one index, so the third country puts its name in
     * names[2], its code in values[2] and its flag in images[2]. Nothing changes if the country
     * query returns null.
     */
    private fun populateImageListPreference() {
        if (!isAdded) return
        val preference =
            findPreference<ImageListPreference>(
                resources.getString(Strings.prefCountry)
            ) ?: return
        val countries =
            CountryItem.getVisibleCountries(BaseApplication.getInstance().getDatabase()) ?: return
        val names = arrayOfNulls<CharSequence>(countries.size)
        val values = arrayOfNulls<CharSequence>(countries.size)
        val images = arrayOfNulls<CharSequence>(countries.size)
        for (index in countries.indices) {
            val country = countries[index]
            names[index] = country.getName()
            values[index] = country.code
            images[index] = country.flagResource
        }
        preference.entries = names
        preference.entryValues = values
        preference.setImages(images)
    }

    /**
     * In lite builds the preset preference is removed from its category instead of being filled.
     */
    private fun updateEqualizerPresets() {
        if (!isAdded) return
        val preference =
            findPreference<Preference>(getString(Strings.prefEqualizerPreset))
        if (FeatureFlags.isLiteBuild()) {
            val category =
                findPreference<PreferenceCategory>(getString(Strings.prefEqualizerCategory))
            if (preference != null && category != null) {
                category.removePreference(preference)
            }
            return
        }

        // An Equalizer on priority 0 and audio session 0 is created only to read the device's
        // preset names, then disabled at the end.
        val equalizer = Equalizer(0, 1)
        val presetCount = equalizer.numberOfPresets.toInt()
        // One extra slot holds the none choice with value -1. With 5 presets the arrays have 6
        // slots and values "-1","0".."4", so a stored value equals the preset index.
        val entries = arrayOfNulls<String>(presetCount + 1)
        val entryValues = arrayOfNulls<String>(presetCount + 1)
        entries[0] = getString(Strings.equalizerPresetNone)
        entryValues[0] = "-1"

        for (index in 0 until presetCount) {
            val entryIndex = index + 1
            entries[entryIndex] = equalizer.getPresetName(index.toShort())
            entryValues[entryIndex] = "$index"
        }

        // Entries are applied only when the preference is a ListPreference; otherwise the computed
        // arrays are dropped.
        val listPreference = preference as? ListPreference
        if (listPreference != null) {
            listPreference.entries = entries
            listPreference.entryValues = entryValues
        }
        equalizer.enabled = false
    }

    /**
     * The click listener opens AlarmTimeDialog with the preference's current time. The alarm-radio
     * preference is enabled only while the alarm itself is enabled.
     */
    private fun updateAlarmPreference() {
        if (!isAdded) return
        val preference =
            findPreference<AlarmPreference>(getString(Strings.prefAlarm))
                ?: return
        preference.clickListener = AlarmPreference.OnTextSelectedListener { key ->
            val time = preference.time
            AlarmTimeDialog
                .newInstance(key, time)
                .show(parentFragmentManager, "preference.dialog")
        }
        val enableAlarm = preference.enabled
        val channelPref =
            findPreference<ExpandableListPreference>(getString(Strings.prefAlarmRadio))
        channelPref?.isEnabled = enableAlarm
    }

    /**
     * Stopping cancels through SleepTimerManager, starting goes through setSleepTimer so the
     * permission check runs first, and picking a duration opens the custom duration dialog.
     */
    private fun updateSleepTimerPreference() {
        if (!isAdded) return
        val preference =
            findPreference<SleepTimerPreference>(getString(Strings.prefSleepTimer))
                ?: return
        preference.setListener(
            object : SleepTimerPreference.SleepTimerListener {
                override fun onTimerStopped() {
                    SleepTimerManager.cancelSleepTimer(
                        requireContext(),
                        preferenceManager.sharedPreferences!!
                    )
                }

                override fun onTimerStarted(
                    previousDuration: Long,
                    duration: Long
                ) {
                    setSleepTimer(
                        preference,
                        duration
                    )
                }

                override fun onDurationPick(
                    prefKey: String,
                    currentValue: Int
                ) {
                    SleepTimerCustomDialog
                        .newInstance(prefKey, currentValue)
                        .show(parentFragmentManager, "preference.dialog")
                }
            }
        )
    }

    /**
     * Builds the radio list as [selected radio, None, recent stations, favorites]. With selected
     * id 42, 3 recent and 2 favorites the arrays have 7 slots; with id 0 there is no selected
     * slot, so they have 6 and None comes first. summaries carries image URLs and summaryValues
     * the category label for each row.
     */
    private fun populateRadioPreference(
        preference: ExpandableListPreference,
        country: DaoSession,
        stations: List<MediaType>,
        favorites: List<MediaType>
    ) {
        // selectedValue must be an integer string; 0 means no radio is chosen.
        val selectedId = Integer.parseInt(preference.selectedValue.toString())
        // the currently selected radio gets its own entry on top of the list
        val introOffset = if (selectedId == 0) 1 else 2
        val size = stations.size + favorites.size + introOffset

        val entries = arrayOfNulls<CharSequence>(size)
        val entryValues = arrayOfNulls<CharSequence>(size)
        val summaries = arrayOfNulls<CharSequence>(size)
        val summaryValues = arrayOfNulls<CharSequence>(size)
        var cursor = 0

        // The cursor advances only when the stored id still resolves to a radio in the database.
        if (selectedId != 0) {
            RadioItem
                .findRadioById(country, selectedId.toLong())
                ?.let { selected ->
                    entries[cursor] = selected.getTitle()
                    entryValues[cursor] = selected.getId().toString()
                    summaries[cursor] = selected.getImageURL()
                    summaryValues[cursor] = ""
                    cursor++
                }
        }

        // The None row maps to value "0", which the summary providers below render as the no-radio
        // summary.
        entries[cursor] = getString(Strings.radioEntryNone)
        entryValues[cursor] = "0"
        summaries[cursor] = ""
        summaryValues[cursor] = ""
        cursor++

        val stationCategory = getString(Strings.radioCategoryStations)
        stations.forEach { relation ->
            val radio = relation.item
            entries[cursor] = radio.getTitle()
            entryValues[cursor] = radio.getObjectId().toString()
            summaries[cursor] = radio.getImageURL()
            summaryValues[cursor] = stationCategory
            cursor++
        }

        val favoriteCategory = getString(Strings.radioCategoryFavorites)
        favorites.forEach { relation ->
            val radio = relation.item
            entries[cursor] = radio.getTitle()
            entryValues[cursor] = radio.getObjectId().toString()
            summaries[cursor] = radio.getImageURL()
            summaryValues[cursor] = favoriteCategory
            cursor++
        }

        preference.setEntries(entries)
        preference.setEntryValues(entryValues)
        preference.setSummaries(summaries)
        preference.setSummaryValues(summaryValues)
    }

    /**
     * Delegates unchanged, so the alarm-radio and default-radio preferences get the same list
     * layout.
     */
    private fun populateRadioEntries(
        preference: ExpandableListPreference,
        country: DaoSession,
        stations: List<MediaType>,
        favorites: List<MediaType>
    ) = populateRadioPreference(preference, country, stations, favorites)

    /**
     * Shows the version name as a summary. The account preference is kept only when the build is
     * lite and the unlock feature is active; in every other case it is removed from its parent.
     */
    private fun updatePreferenceVisibility() {
        if (!isAdded) return
        val moreServices =
            findPreference<Preference>(resources.getString(Strings.prefVersion))
        moreServices?.summary =
            BaseApplication
                .getInstance()
                .versionName
        val advanced =
            findPreference<Preference>(resources.getString(Strings.prefAccount))
        if (advanced != null &&
            (!FeatureFlags.isLiteBuild() || !BaseApplication.getInstance().appUnlockRepository.isFeatureActive())
        ) {
            advanced.parent?.removePreference(advanced)
        }
    }

    /**
     * Showing a dialog after state has been saved would throw IllegalStateException on commit, so
     * the request is dropped in that case.
     */
    private fun showAlarmPermissionsDialog() {
        if (childFragmentManager.isStateSaved) {
            return
        }
        AlarmPermissionsDialog()
            .show(childFragmentManager, "ALARM_PERMISSIONS")
    }

    /**
     * Upgrade-only builds go straight to UpgradeScreen. Otherwise billing is asked for its status:
     * if available the purchase flow starts, if not UpgradeScreen opens. The activity is captured
     * up front because the callback may arrive later.
     */
    private fun checkAndRequestPermissions() {
        val activity = activity ?: return
        if (FeatureFlags.isUpgradeScreenOnly()) {
            UpgradeScreen.open(activity)
            return
        }
        val billing =
            BaseApplication.getInstance().billingModule
        billing.checkStatus(
            object : BillingStatusCallback {
                override fun onStatus(
                    isAvailable: Boolean,
                    isDirectPurchase: Boolean,
                    hasPurchase: Boolean
                ) {
                    if (isAvailable) {
                        launchPurchaseFlow(
                            activity,
                            isDirectPurchase,
                            billing
                        )
                    } else {
                        UpgradeScreen.open(activity)
                    }
                }
            }
        )
    }

    /**
     * Runs in the activity's lifecycleScope and waits in withResumed, so the billing UI opens only
     * while the activity is resumed and the job is cancelled if the activity is destroyed. Direct
     * purchase starts buying at once; otherwise the purchase options are shown.
     */
    private fun launchPurchaseFlow(
        activity: FragmentActivity,
        isDirectPurchase: Boolean,
        billing: BillingClient
    ) {
        if (FeatureFlags.isUpgradeScreenOnly()) {
            return
        }
        activity.lifecycleScope.launch {
            withResumed {
                if (isDirectPurchase) {
                    billing.startPurchase(activity, true)
                } else {
                    billing.showPurchaseOptions(activity)
                }
            }
        }
    }

    /**
     * Maps each custom preference type to its dialog fragment. setTargetFragment lets the dialog
     * reach back to this fragment for the preference, and types not listed fall back to the
     * default dialog handling. Every custom dialog uses the tag "preference.dialog".
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        val dialogFragment =
            when (preference) {
                is ExpandableListPreference ->
                    ExpandableListPreferenceDialog.newInstance(preference.key, Drawables.radioPlaceholder)
                is TimePreference -> TimePreferenceDialog.newInstance(preference.key)
                is NumberPickerPreference ->
                    if (preference.key == getString(Strings.prefSleepTimerDuration)) {
                        NumberPickerDialog.newInstance(preference.key)
                    } else {
                        NumberPickerDialog.newInstance(preference.key)
                    }

                is ImageListPreference -> ImageListPreferenceDialog.newInstance(preference.key)
                is SupportPreference -> HelpDialog.newInstance(preference.key)

                is WebViewPreference -> WebViewPreferenceDialog.newInstance(preference.key)
                else -> null
            }

        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0)
            dialogFragment.show(parentFragmentManager, "preference.dialog")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    /**
     * Keys are compared with resource strings. Preferences without a key return false and skip the
     * base handling.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.key == null) {
            return false
        }
        when (preference.key) {
            getString(Strings.prefAccount) -> {
                val activity = activity
                if (activity != null) {
                    AccountScreen.open(activity)
                }
            }
            getString(Strings.prefUpgrade) -> checkAndRequestPermissions()
            getString(Strings.prefSubscription) -> {
                val context = requireContext()
                SubscriptionStatus.refresh(context)
                if (SubscriptionStatus.isActive(context)) {
                    analytics.onSubscriptionActivated()
                }
            }
            // The preference with the tracking key must be a TwoStatePreference, or the cast
            // throws. Its isChecked already holds the toggled value when this runs, so analytics
            // receives the new setting.
            getString(Strings.prefTracking) -> {
                val twoStatePreference = preference as TwoStatePreference
                analytics.setTrackingEnabled(twoStatePreference.isChecked)
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Fallback radio for the sleep timer: the first of the top radios, queried with a limit of 1.
     */
    private suspend fun fetchCurrentRadio(): RadioItem? {
        val radios = RadioItem.getTopRadios(BaseApplication.getInstance().getDatabase(), 1)
        // Null if the loader returns an empty list.
        return radios.firstOrNull()
    }

    /**
     * Without exact-alarm permission the switch is turned back off, the permission dialog is shown
     * and no timer is scheduled. If the media controller is connected, playback of the last recent
     * radio (or the top radio) starts on an IO coroutine. The timer is scheduled regardless of
     * whether playback starts.
     */
    private fun setSleepTimer(
        preference: SleepTimerPreference,
        duration: Long
    ) {
        val context = requireContext()
        if (!ExactAlarmPermissions.hasExactAlarmPermission(context)) {
            preference.setTimerActive(false)
            showAlarmPermissionsDialog()
            return
        }
        val controller = mediaBrowserConnection.mediaController
        if (controller != null) {
            // make sure something is playing while the timer runs
            GlobalScope.launch(Dispatchers.IO) {
                // Prefers the most recent user-selected radio, then the top radio, and ends the
                // coroutine if neither exists.
                val radio = UserSelectionRepository.getLastRecent(BaseApplication.getInstance().getDatabase(), listOf(MediaType.MediaKind.RADIO))?.item as? RadioItem ?: fetchCurrentRadio() ?: return@launch
                controller.transportControls.playFromMediaId(radio.getMediaID(), null)
            }
        }
        SleepTimerManager.startSleepTimer(
            requireContext(),
            preferenceManager.sharedPreferences!!,
            duration
        )
    }

    /**
     * Walks the preference tree depth-first and clears the reserved icon space on every
     * preference, including nested groups.
     */
    private fun disablePreferenceTree(group: PreferenceGroup) {
        for (index in 0 until group.preferenceCount) {
            val child = group.getPreference(index)
            child.isIconSpaceReserved = false
            if (child is PreferenceGroup) {
                disablePreferenceTree(child)
            }
        }
    }

    /**
     * The XML must be inflated first, because every following helper finds its preference by key.
     * A misc category left empty after visibility changes is removed so no empty header shows.
     */
    private fun setupPreferences() {
        addPreferencesFromResource(preferencesResId)
        updatePreferenceVisibility()
        updateEqualizerPresets()

        val miscCategory =
            findPreference<PreferenceCategory>("misc_category")
        if (miscCategory != null && miscCategory.preferenceCount == 0) {
            miscCategory.parent?.removePreference(miscCategory)
        }

        bindSummaryProviders()
        refreshAllPreferences()
        updateSubscriptionSummary()
    }

    /**
     * The helpers look preferences up by key and skip the ones absent from the current XML, so the
     * same sequence works for both settings screens.
     */
    private fun refreshAllPreferences() {
        updateAlarmPreference()
        updateSleepTimerPreference()
        refreshRadioPreferences()
        populateImageListPreference()
        updatePreferenceVisibility()
        updateEqualizerPresets()
    }

    /**
     * Both summary providers show the none summary for value "0" and for an id that no longer
     * matches a radio; otherwise they show the radio's title. The lookup runs each time the
     * summary is redrawn.
     */
    private fun bindSummaryProviders() {
        val lastRadioPref =
            findPreference<ExpandableListPreference>(getString(Strings.prefDefaultRadio))
        if (lastRadioPref != null) {
            lastRadioPref.setSummaryProvider(
                Preference.SummaryProvider<Preference> {
                    val value = lastRadioPref.selectedValue
                    if (value == "0") {
                        getString(Strings.radioSummaryNone)
                    } else {
                        RadioItem
                            .findRadioById(BaseApplication.getInstance().getDatabase(), value.toString().toLong())
                            ?.getTitle()
                            ?: getString(Strings.radioSummaryNone)
                    }
                }
            )
        }

        val defaultRadioPref =
            findPreference<ExpandableListPreference>(getString(Strings.prefAlarmRadio))
        if (defaultRadioPref != null) {
            defaultRadioPref.setSummaryProvider(
                Preference.SummaryProvider<Preference> {
                    val value = defaultRadioPref.selectedValue
                    if (value == "0") {
                        getString(Strings.radioSummaryNone)
                    } else {
                        RadioItem
                            .findRadioById(BaseApplication.getInstance().getDatabase(), value.toString().toLong())
                            ?.getTitle()
                            ?: getString(Strings.radioSummaryNone)
                    }
                }
            )
        }
    }

    /**
     * Read from the arguments on every access; 0 if the key is missing.
     */
    private val preferencesResId: Int
        get() = requireArguments().getInt(ARG_PREFERENCES_RES, 0)

    /**
     * Assigned in onViewCreated, which runs before onStart; onStart, onStop and setSleepTimer rely
     * on that order.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Ignored while detached or for null input. A change to the country key returns at once. A
     * change to the duration key reloads the timer duration and a change to the state key reloads
     * its active flag. Any of the four alarm keys re-applies the alarm settings; the enable key
     * also re-syncs the radio preference and is reported to analytics only when it turns on, while
     * the time key refreshes the alarm summary.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        if (!isAdded || sharedPreferences == null || key == null) return

        val alarmToggleKey = getString(Strings.prefAlarmEnabled)
        val alarmIdKey = getString(Strings.prefAlarmId)
        val alarmTimeKey = getString(Strings.prefAlarmTime)
        val radioKey = getString(Strings.prefAlarmRadio)
        val sleepEnabledKey = getString(Strings.prefSleepTimerDuration)
        val sleepMinutesKey = getString(Strings.prefSleepTimerState)

        if (key == getString(Strings.prefCountry)) {
            return
        }
        when (key) {
            sleepEnabledKey -> refreshSleepTimerSummary(true, false)
            sleepMinutesKey -> refreshSleepTimerSummary(false, true)
            alarmToggleKey, alarmIdKey, alarmTimeKey, radioKey -> {
                if (key == alarmToggleKey) {
                    syncAlarmDependentPreference()
                } else if (key == alarmTimeKey) {
                    refreshAlarmSummary(true)
                }
                applyAlarmSettings()
                if (key == alarmToggleKey &&
                    sharedPreferences.getBoolean(alarmToggleKey, false)
                ) {
                    analytics.onUsedAlarm()
                }
            }
            // Other components learn about the new equalizer preset through an app broadcast
            // rather than a direct call.
            getString(Strings.prefEqualizerPreset) -> {
                ReceiverRegistry.sendBroadcast(
                    requireContext(),
                    "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
                )
            }
            getString(Strings.prefDisplayMode) ->
                SettingApplier.applySavedPreference(requireContext())
        }
    }

    /**
     * Requires the alarm preference on the current screen, since the lookup is non-null asserted.
     * An enabled alarm without exact-alarm permission is switched off and the permission dialog
     * shown; in every other case the alarm is restored and rescheduled.
     */
    private fun applyAlarmSettings() {
        val context = requireContext()
        val alarmPreference =
            findPreference<Preference>(getString(Strings.prefAlarm))!! as
                AlarmPreference

        if (alarmPreference.enabled &&
            !ExactAlarmPermissions.hasExactAlarmPermission(context)
        ) {
            alarmPreference.setAlarmEnabled(false)
            showAlarmPermissionsDialog()
        } else {
            ExactAlarmPermissions.launchAlarmRestore(context, analytics)
            ExactAlarmPermissions.rescheduleAlarm(context)
        }
    }

    /**
     * Returns without change if either preference is absent from the current screen.
     */
    private fun syncAlarmDependentPreference() {
        val alarmKey = getString(Strings.prefAlarm)
        val channelKey = getString(Strings.prefAlarmRadio)
        val alarmPreference = findPreference<AlarmPreference>(alarmKey) ?: return
        val channelPreference = findPreference<Preference>(channelKey) ?: return
        channelPreference.isEnabled = alarmPreference.enabled
    }

    /**
     * Compares the stored enable flag with the preference's shown state. It only corrects one
     * direction: a preference shown enabled while the stored flag is false is switched off and its
     * radio preference disabled.
     */
    private fun checkAlarmStatus() {
        val alarmEnabled =
            NotificationHelper.getBoolean(
                requireActivity().application,
                Strings.prefAlarmEnabled,
                false
            )
        val preference =
            findPreference<AlarmPreference>(getString(Strings.prefAlarm))
        if (preference != null &&
            preference.enabled &&
            !alarmEnabled
        ) {
            preference.setAlarmEnabled(false)
            syncAlarmDependentPreference()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Re-syncs state that can change while the screen is in the background: alarm status,
     * sleep-timer activity and subscription.
     */
    override fun onResume() {
        super.onResume()
        checkAlarmStatus()
        refreshSleepTimerSummary(false, true)
        updateSubscriptionSummary()
    }

    /**
     * Each registration here is undone in onStop, so listeners are only active while the fragment
     * is started.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()

        ReceiverRegistry.register(
            requireContext(),
            userUpdateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS"
        )
        settingsStore.addListener(alarmListener)
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Unregisters before super.onStop so no callback arrives after the fragment stops.
     */
    override fun onStop() {
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        mediaBrowserConnection.disconnect()
        ReceiverRegistry.unregister(requireContext(), userUpdateReceiver)
        settingsStore.removeListener(alarmListener)
        super.onStop()
    }

    /**
     * Only the two known XML screens are tracked, each under its own screen name. The media
     * browser connection is built here, before onStart connects it, with one callback object
     * serving both connection and controller events.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(Colors.preferencesBackground)

        val prefsRes = preferencesResId
        when (prefsRes) {
            PreferenceXmls.preferences ->
                ScreenTracker.trackScreen("Preferences")
            PreferenceXmls.preferencesAlarm ->
                ScreenTracker.trackScreen("Preferences Alarm")
        }

        mediaBrowserConnection =
            MediaBrowserConnection(
                requireContext(),
                MediaService2::class.java
            ).apply {
                // The callback holds the fragment through a WeakReference so the connection does
                // not keep a destroyed fragment alive.
                val callback = MediaCallback(WeakReference(this@PreferencesFragment))
                addConnectionCallback(callback)
                addControllerCallback(callback)
            }
    }

    /**
     * rootKey is ignored; the whole XML from the arguments is inflated every time.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        setupPreferences()
    }

    /**
     * Every screen set on this fragment, including the one from setupPreferences, has icon space
     * cleared before the base class displays it.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        if (preferenceScreen != null) {
            disablePreferenceTree(preferenceScreen)
        }
        super.setPreferenceScreen(preferenceScreen)
    }

    /**
     * Each callback that needs the fragment first resolves the weak reference and returns once the
     * fragment has been collected.
     */
    private class MediaCallback(
        private val owner: WeakReference<PreferencesFragment>
    ) : MediaBrowserConnection.ControllerCallback,
        MediaBrowserConnection.ConnectionCallback {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}

        override fun onConnected(mediaController: MediaControllerCompat) {
            val screen = owner.get() ?: return
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {}

        override fun onDisconnected() {
            val screen = owner.get() ?: return
        }
    }
}
