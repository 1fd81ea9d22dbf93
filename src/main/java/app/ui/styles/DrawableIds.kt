/*
 * Collects drawable resource ids under stable names, each a @JvmField so Java code reads them as
 * static fields. Several names share one drawable, so replacing that file changes every place that
 * uses any of them.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * Drawable resource ids of the media notification, the alarm and the placeholders.
 */
object DrawableIds {
    @JvmField
    val IC_NOTIFICATION_PLAY = R.drawable.ic_notification_play
    @JvmField
    val IC_NOTIFICATION_PAUSE = R.drawable.ic_notification_pause
    /**
     * The same drawable is also exposed as IconIds.IC_TV.
     */
    @JvmField
    val IC_NOTIFICATION_TV = R.drawable.ic_notification_tv

    @JvmField val alarmIcon = R.drawable.ic_alarm
    @JvmField val notificationIcon = R.drawable.ic_notification
    /**
     * PLACEHOLDER, placeholder and playable_placeholder all point at the same drawable.
     */
    @JvmField val PLACEHOLDER = R.drawable.placeholder
    @JvmField val placeholder = R.drawable.placeholder
    @JvmField val favoritesTooltipIcon = R.drawable.ic_tooltip_favorites
    @JvmField val podcastsTooltipIcon = R.drawable.ic_tooltip_podcasts
    @JvmField val settingsTooltipIcon = R.drawable.ic_tooltip_settings

    // browse: list placeholders and favourite toggles
    @JvmField val REGIONS = R.drawable.browse_ic_regions
    @JvmField val playable_placeholder = R.drawable.placeholder
    @JvmField val favoriteOn = R.drawable.browse_ic_favorite_on
    @JvmField val favoriteOff = R.drawable.browse_ic_favorite_off

    // playback: the mini player's icons
    @JvmField val proIconActive = R.drawable.playback_ic_pro_active
    @JvmField val proIconInactive = R.drawable.playback_ic_pro_inactive
    /**
     * The active state maps to the pause drawable and the idle state to the play drawable.
     */
    @JvmField val playIconActive = R.drawable.playback_ic_pause
    @JvmField val playIconIdle = R.drawable.playback_ic_play
}
