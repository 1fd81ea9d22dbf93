/*
 * Builds and posts a single custom-layout notification that suggests four radio stations, with a
 * header showing a station count and a per-station tap target. showNotification drives the flow:
 * it checks the saved user setting, registers the channel, makes one PendingIntent per station,
 * fills a collapsed and an expanded RemoteViews, then posts the notification under a fixed id.
 * Station images arrive asynchronously through Picasso, which re-posts the same notification id as
 * each bitmap lands. Every image load carries one shared tag, so showing a new notification or
 * cancelling it first stops pending loads from an earlier call.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.widget.RemoteViews
import androidx.annotation.IdRes
import androidx.core.app.NotificationCompat
import app.application.BaseApplication
import app.events.BaseMedia
import app.events.RadioItem
import com.tordato.countryradios.screens.splash.SplashActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso
import deeplink.UriBuilder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import image.transform.CircleTransform
import navigation.DimenIds
import app.ui.styles.DrawableIds
import navigation.LayoutIds
import navigation.ResString
import navigation.ViewIds
import device.NotificationsChecker

object RecentContentNotifier {
    /**
     * Picasso tag shared by every image load, so cancelTag can stop all pending loads for this
     * notification at once.
     */
    private const val NOTIFICATION_RECENT_CONTENT_TAG = "NOTIFICATION_SUGGESTIONS"
    /**
     * Same id is used by notify, cancel and the Picasso image targets, so late image loads update
     * this notification rather than posting a new one.
     */
    private const val NOTIFICATION_ID_RECENT_CONTENT = 1110
    private const val NOTIFICATION_CHANNEL_ID_SUGGESTIONS = "CID_SUGGESTIONS"
    /**
     * Added to offsets 1 to 4, this gives request codes 1895 to 1898, keeping the four station
     * PendingIntents distinct from each other and from the splash code.
     */
    private const val NOTIF_REQUEST_BASE = 1894
    private const val PENDING_INTENT_REQUEST_CODE_SPLASH = 2184

    /**
     * Loads a square, circle-transformed image into one RemoteViews slot, and Picasso re-posts the
     * notification with the bitmap once it arrives.
     */
    fun loadImageInto(
        remoteViews: RemoteViews,
        @IdRes viewId: Int,
        imageUrl: String,
        notification: Notification,
        radius: Float,
        size: Int
    ) {
        // An empty URL starts no load, so that slot keeps whatever image the layout already shows.
        if (imageUrl.isNotEmpty()) {
            Picasso.get()
                .load(imageUrl)
                .resize(size, size)
                .transform(CircleTransform(radius))
                .tag(NOTIFICATION_RECENT_CONTENT_TAG)
                .into(remoteViews, viewId, NOTIFICATION_ID_RECENT_CONTENT, notification)
        }
    }

    /**
     * Reads the device's display width in pixels from system resources, so it does not depend on
     * any Activity or window.
     */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Fixes the flags to FLAG_UPDATE_CURRENT plus FLAG_IMMUTABLE, which Android 12 and later
     * require for PendingIntents that name neither flag.
     */
    fun createRadioPendingIntent(
        application: Application,
        requestCodeOffset: Int,
        target: PendingTarget
    ): PendingIntent {
        val immutableFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return buildPendingIntent(application, target, requestCodeOffset, immutableFlag)
    }

    /**
     * Android treats PendingIntents whose intents differ only in extras as the same one, so the
     * request code (base plus offset) keeps each station's intent separate, and
     * FLAG_UPDATE_CURRENT refreshes its contents on later calls.
     */
    fun buildPendingIntent(
        application: Application,
        target: PendingTarget,
        requestCodeOffset: Int,
        flags: Int
    ): PendingIntent {
        // The UriTarget branch turns the radio id into a deep-link URI and opens it through
        // SplashActivity, also passing the offset along.
        return when (target) {
            is PendingTarget.UriTarget -> PendingIntent.getActivity(
                application,
                NOTIF_REQUEST_BASE + requestCodeOffset,
                SplashActivity.newItemIntent(application, UriBuilder.buildRadioUri(target.radioId), requestCodeOffset),
                flags
            )
        }
    }

    /**
     * Header tap target, with its own request code so it never replaces a station PendingIntent.
     */
    fun createSplashIntent(application: Application): PendingIntent {
        return PendingIntent.getActivity(
            application,
            PENDING_INTENT_REQUEST_CODE_SPLASH,
            SplashActivity.newClickIntent(application),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Runs a block and swallows any Throwable, reporting it to Crashlytics, so optional work such
     * as analytics cannot break the caller.
     */
    fun runCatchingReport(block: () -> Unit) {
        runCatching {
            block()
        }.onFailure {
            // The report is wrapped too, so a failure inside Crashlytics is also dropped instead
            // of escaping.
            runCatching {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
    }

    /**
     * Sets all four titles synchronously, then starts four asynchronous image loads that all
     * re-post the same notification object.
     */
    fun bindRadioRow(
        remoteViews: RemoteViews,
        notification: Notification,
        radio1: BaseMedia,
        radio2: BaseMedia,
        radio3: BaseMedia,
        radio4: BaseMedia,
        radius: Float,
        size: Int
    ) {
        remoteViews.setTextViewText(ViewIds.radio1Title, radio1.title)
        remoteViews.setTextViewText(ViewIds.radio2Title, radio2.title)
        remoteViews.setTextViewText(ViewIds.radio3Title, radio3.title)
        remoteViews.setTextViewText(ViewIds.radio4Title, radio4.title)

        loadImageInto(remoteViews, ViewIds.radio1Image, radio1.imageURL, notification, radius, size)
        loadImageInto(remoteViews, ViewIds.radio2Image, radio2.imageURL, notification, radius, size)
        loadImageInto(remoteViews, ViewIds.radio3Image, radio3.imageURL, notification, radius, size)
        loadImageInto(remoteViews, ViewIds.radio4Image, radio4.imageURL, notification, radius, size)
    }

    /**
     * Binds each station item view to its own PendingIntent, so a tap opens that station.
     */
    fun setClickIntents(
        remoteViews: RemoteViews,
        pendingIntent1: PendingIntent,
        pendingIntent2: PendingIntent,
        pendingIntent3: PendingIntent,
        pendingIntent4: PendingIntent
    ) {
        remoteViews.setOnClickPendingIntent(ViewIds.radio1Item, pendingIntent1)
        remoteViews.setOnClickPendingIntent(ViewIds.radio2Item, pendingIntent2)
        remoteViews.setOnClickPendingIntent(ViewIds.radio3Item, pendingIntent3)
        remoteViews.setOnClickPendingIntent(ViewIds.radio4Item, pendingIntent4)
    }

    /**
     * Maps the app's id to the station count shown in the header, kept as a string for formatting.
     * An id not in the table returns null, and the header text is then left empty.
     */
    fun getStationLimit(applicationId: String): String? {
        return when (applicationId) {
            "radio.bulgaria.play.online.free" -> "100"
            "radio.kenya.fm.stations.online" -> "100"
            "radios.de.paraguay.am.fm" -> "150"
            "com.tordato.radios.egypt" -> "100"
            "radios.de.el.salvador.fm.gratis" -> "200"
            "radios.de.nicaragua.gratis" -> "100"
            "radio.jamaica.fm.app.online" -> "50"
            "radio.stanice.hrvatska.online.fm" -> "150"
            "radio.usa" -> "20000"
            "emisoras.dominicanas.online.radio" -> "500"
            "radio.online.portugal" -> "500"
            "radios.de.uruguay.gratis" -> "200"
            "com.tordato.radios.ar" -> "1000"
            "com.tordato.radios.at" -> "200"
            "com.tordato.radios.au" -> "800"
            "com.tordato.radios.be" -> "500"
            "com.tordato.radios.br" -> "4000"
            "com.tordato.radios.ca" -> "1500"
            "com.tordato.radios.ch" -> "500"
            "com.tordato.radios.cl" -> "1000"
            "com.tordato.radios.co" -> "1000"
            "com.tordato.radios.de" -> "2700"
            "com.tordato.radios.dk" -> "200"
            "com.tordato.radios.es" -> "2000"
            "com.tordato.radios.fi" -> "100"
            "com.tordato.radios.fr" -> "2400"
            "com.tordato.radios.gb" -> "2500"
            "com.tordato.radios.gt" -> "500"
            "com.tordato.radios.id" -> "500"
            "com.tordato.radios.in" -> "500"
            "com.tordato.radios.it" -> "2000"
            "com.tordato.radios.jp" -> "200"
            "com.tordato.radios.kr" -> "100"
            "com.tordato.radios.ma" -> "80"
            "com.tordato.radios.mx" -> "1500"
            "com.tordato.radios.my" -> "50"
            "com.tordato.radios.ng" -> "150"
            "com.tordato.radios.nl" -> "1000"
            "com.tordato.radios.no" -> "200"
            "com.tordato.radios.nz" -> "200"
            "com.tordato.radios.pe" -> "1000"
            "com.tordato.radios.ph" -> "500"
            "com.tordato.radios.pl" -> "700"
            "com.tordato.radios.se" -> "250"
            "com.tordato.radios.sg" -> "30"
            "com.tordato.radios.th" -> "200"
            "com.tordato.radios.tr" -> "800"
            "com.tordato.radios.tw" -> "100"
            "com.tordato.radios.ua" -> "150"
            "com.tordato.radios.ve" -> "300"
            "com.tordato.radios.vn" -> "30"
            "com.tordato.radios.za" -> "200"
            "radios.de.costa.rica.gratis" -> "200"
            "radio.slovensko.sk.online.fm" -> "80"
            "radios.de.honduras.gratis" -> "150"
            "radio.fm.online" -> "50000"
            "radios.de.bolivia.gratis" -> "200"
            "radio.israel.fm" -> "200"
            "radio.saudi.arabia" -> "40"
            "radio.online.romania" -> "400"
            "radio.algerie.gratuite" -> "80"
            "radio.puerto.rico.am.fm.online" -> "150"
            "radio.panama.gratis" -> "100"
            "radio.player.ireland" -> "200"
            "czech.radio.online" -> "150"
            "com.tordato.radios.arabic" -> "500"
            "radio.greece.free.fm" -> "800"
            "radios.de.ecuador.gratis" -> "400"
            "radio.ghana.fm.online" -> "300"
            "radio.pakistan.all.stations.am.live.fm.online" -> "100"
            "radio.serbia" -> "150"
            "radio.fm.cuba.online" -> "75"
            "radio.online.magyar.ingyenes" -> "200"
            else -> null
        }
    }

    /**
     * Expects four station items. The notification is a single fixed id, so each call replaces the
     * previous suggestions notification.
     */
    fun showNotification(
        application: Application,
        applicationId: String,
        radio1: RadioItem,
        radio2: RadioItem,
        radio3: RadioItem,
        radio4: RadioItem
    ) {
        // Nothing is built or posted when the user has turned notifications off in the saved
        // setting.
        if (!NotificationsChecker.getSavedEnableNotifications(application)) return

        val notificationManagerCompat = NotificationManagerCompat.from(application)

        // Notification channel
        val channel = NotificationChannelCompat.Builder(
            NOTIFICATION_CHANNEL_ID_SUGGESTIONS,
            NotificationManager.IMPORTANCE_DEFAULT
        ).setName(application.getString(ResString.suggestionsChannelName)).build()
        // Re-creating a channel that already exists is allowed, so calling this on every show is
        // harmless.
        notificationManagerCompat.createNotificationChannel(channel)

        // PendingIntents
        val pi1 = createRadioPendingIntent(application, 1, PendingTarget.UriTarget(radio1.id))
        // Offsets 1 to 4 give each station a distinct request code.
        val pi2 = createRadioPendingIntent(application, 2, PendingTarget.UriTarget(radio2.id))
        val pi3 = createRadioPendingIntent(application, 3, PendingTarget.UriTarget(radio3.id))
        val pi4 = createRadioPendingIntent(application, 4, PendingTarget.UriTarget(radio4.id))

        // RemoteViews
        val remoteViewsContainer = RemoteViews(
            application.packageName,
            LayoutIds.notificationSuggestionsCollapsed
        )
        // Expanded layout. It is the only one given per-station click intents below.
        val remoteViewsRow2 = RemoteViews(
            application.packageName,
            LayoutIds.notificationSuggestionsExpanded
        )

        // setOnlyAlertOnce keeps the repeated re-posts from image loads from alerting again.
        // setContentIntent(null) means only the header and the expanded items react to taps.
        val builder = NotificationCompat.Builder(
            application,
            NOTIFICATION_CHANNEL_ID_SUGGESTIONS
        )
            .setSmallIcon(DrawableIds.notificationIcon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(true)
            .setCustomContentView(remoteViewsContainer)
            .setCustomBigContentView(remoteViewsRow2)
            .setAutoCancel(true)
            .setContentIntent(null)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Built before the views are filled, because every Picasso load needs this Notification
        // object to re-post.
        val notification = builder.build()

        val radius = application.resources.getDimension(DimenIds.notificationImageRadius)
        // Each image is resized to a square one quarter of the screen width, for example 1080 px
        // wide gives 270 x 270.
        val size = getScreenWidth() / 4

        // Stops image loads still pending from an earlier call, which would otherwise re-post the
        // old notification over this one.
        Picasso.get().cancelTag(NOTIFICATION_RECENT_CONTENT_TAG)

        val limit = getStationLimit(applicationId)
        // A known app id fills the format string with its count. An unknown id leaves the header
        // text empty.
        val limitText = if (limit != null) application.getString(ResString.stationCountFormat, limit) else ""
        val splashIntent = createSplashIntent(application)
        // Both layouts get the same header tap target and text, so the header behaves the same
        // whether collapsed or expanded.
        listOf(remoteViewsContainer, remoteViewsRow2).forEach { rv ->
            rv.setOnClickPendingIntent(ViewIds.header, splashIntent)
            rv.setTextViewText(ViewIds.headerText, limitText)
        }

        val rows = listOf(remoteViewsContainer, remoteViewsRow2)
        // Item clicks are only set on the second layout
        setClickIntents(remoteViewsRow2, pi1, pi2, pi3, pi4)
        // Binding both layouts starts eight image loads, two per station.
        rows.forEach { rv ->
            bindRadioRow(rv, notification, radio1, radio2, radio3, radio4, radius, size)
        }

        // Posted right away with titles only; images appear as Picasso re-posts under this same
        // id.
        notificationManagerCompat.notify(NOTIFICATION_ID_RECENT_CONTENT, notification)
        // Analytics runs after posting and is isolated, so a failure here cannot undo or block the
        // notification.
        runCatchingReport { BaseApplication.getActiveInstance().analyticsManager.onShowSuggestionsNotification() }
    }

    fun cancelNotification(context: Context) {
        // Pending loads are cancelled first, otherwise a late image could re-post the notification
        // after it was removed.
        Picasso.get().cancelTag(NOTIFICATION_RECENT_CONTENT_TAG)
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_RECENT_CONTENT)
    }
}
