/*
 * Shows the preferences inside a dialog-styled activity: onCreate inflates its layout, puts a
 * PreferencesFragment built from PreferenceXmls.preferences into the container view, and wires the
 * close button to finish the activity. Callers start it through the Intent from createIntent.
 */
package com.tordato.countryradios.screens.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import appres.PreferenceXmls
import navigation.LayoutIds
import navigation.ViewIds

/**
 * Special settings screen to display the preferences in a dialog-like activity
 */
class SettingsDialogActivity : AppCompatActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.activitySettingsDialog)
        supportFragmentManager
            .beginTransaction()
            .replace(ViewIds.container, PreferencesFragment.newInstance(PreferenceXmls.preferences))
            .commitAllowingStateLoss()
        // The ?. skips wiring the listener when the layout holds no ibClose view, instead of
        // throwing.
        findViewById<View>(ViewIds.ibClose)?.setOnClickListener { v: View -> closeOnClick(v) }
    }

    private fun closeOnClick(v: View) {
        finish()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingsDialogActivity::class.java)
        }
    }
}
