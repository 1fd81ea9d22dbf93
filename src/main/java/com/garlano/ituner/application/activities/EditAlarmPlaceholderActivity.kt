/*
 * Starts the app's launch activity and finishes at once; when the package has no launch intent, it
 * only finishes.
 */
package com.garlano.ituner.application.activities

import android.app.Activity
import android.os.Bundle

/**
 * Opened from the system's alarm-clock info: brings up the app, where the alarm is edited in
 * the settings, and closes itself.
 */
class EditAlarmPlaceholderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
