/*
 * Wraps LocalBroadcastManager so app components exchange plain action intents within the process.
 * register builds one filter from all the given actions, and unregister must receive the same
 * receiver instance to remove it.
 */
package util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Sends the app's own events (plain actions) to the receivers registered inside the app. */
object ReceiverRegistry {

    @JvmStatic
    fun sendBroadcast(context: Context, action: String) {
        // The intent carries only the action, so receivers get no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, vararg actions: String) {
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
