/*
 * Sends the user to the Play Store subscription page for this app's package, through an
 * ACTION_VIEW intent that the activity starts.
 */
package account

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the store's page where the user manages this app's subscription.
 */
object AccountScreen {
    fun open(activity: Activity) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
