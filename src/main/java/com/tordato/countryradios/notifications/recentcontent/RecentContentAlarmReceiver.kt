/*
 * Handles the suggestions alarm by loading recent content items in the background and showing them
 * as a notification. For ACTION_SHOW_SUGGESTIONS, onReceive takes a goAsync result, and
 * handleSuggestionsRequest starts a coroutine on the IO dispatcher. That coroutine builds a
 * WidgetItemsLoader from the application's repositories, loads the items and switches to the main
 * thread to show the notification. The companion builds the intent that the scheduler wraps in its
 * alarm.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.application.BaseApplication
import app.media.ContentRepository
import app.media.UserContent
import app.recommendations.RecentContentItems
import app.recommendations.WidgetItemsLoader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import hometabs.content.HomeTabsLoader
import hometabs.content.TabContentLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationProvider

class RecentContentAlarmReceiver : BroadcastReceiver() {

    /**
     * A fresh loader and content repository are built for each alarm, and both tab loaders share
     * the same two repositories.
     */
    private fun createUseCase(): WidgetItemsLoader {
        val app = BaseApplication.getInstance()
        val homeTabsRepository = app.homeTabsRepository
        val contentRepository = ContentRepository(LocationProvider)
        return WidgetItemsLoader(
            UserContent(),
            TabContentLoader(
                homeTabsRepository,
                contentRepository
            ),
            HomeTabsLoader(
                homeTabsRepository,
                contentRepository
            )
        )
    }

    /**
     * A failure while showing the notification is recorded to Crashlytics rather than thrown, so
     * the coroutine still reaches its finally block.
     */
    private fun showSuggestions(content: RecentContentItems) {
        runCatching {
            val application = BaseApplication.getInstance()
            RecentContentNotifier.showNotification(
                application = application,
                applicationId = application.packageName,
                radio1 = content.item0,
                radio2 = content.item1,
                radio3 = content.item2,
                radio4 = content.item3
            )
        }.onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
    }

    private fun handleSuggestionsRequest(pendingResult: PendingResult) {
        // The scope is created per request and is not tied to any lifecycle, which is why it is
        // cancelled explicitly in finally.
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.IO) {
            try {
                val useCase = createUseCase()
                val content = useCase.loadItems()
                // A negative scheduleDelay leaves the notification unshown, while zero or more
                // shows it.
                if (content.scheduleDelay >= 0) {
                    withContext(Dispatchers.Main) {
                        showSuggestions(content)
                    }
                }
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            } finally {
                // finish runs after success, after a caught failure and when nothing is shown
                // alike, ending the goAsync window.
                pendingResult.finish()
                scope.cancel("Reached finally block in AlarmReceiver")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        when (intent.action) {
            "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS" -> {
                handleSuggestionsRequest(goAsync())
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RecentContentAlarmReceiver::class.java).apply {
                action = "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS"
            }
        }
    }
}
