/*
 * Runs a two-step rating prompt inside a plain frame container. Each onStart shows EnjoyFragment;
 * a yes there swaps in RateFragment, while a no finishes the activity and flushes the app usage
 * tracker. A yes on RateFragment opens the store URL from AppInfo when some app can handle it and
 * also flushes the tracker, and either answer then finishes the activity. Both fragments reach
 * these callbacks because the activity implements their listener interfaces.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.databinding.FrameContainerBinding
import com.garlano.coreprovider.cast.GoogleCastVolumeHelper
import navigation.AnimIds

class RaterActivity : AppCompatActivity(),
    EnjoyFragment.EnjoyListener, RateFragment.RateListener {

    lateinit var binding: FrameContainerBinding

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RaterActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FrameContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back from the background begins the flow again at
        // the enjoy question.
        showEnjoyFragment()
    }

    // Volume keys change the cast device's volume while casting.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return GoogleCastVolumeHelper.processVolumeEvents(event) || super.dispatchKeyEvent(event)
    }

    fun showEnjoyFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AnimIds.enter,
                AnimIds.exit
            )
            .replace(binding.container.id, EnjoyFragment())
            .commit()
    }

    fun showRateFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AnimIds.enter,
                AnimIds.exit
            )
            .replace(binding.container.id, RateFragment())
            .commit()
    }

    override fun onEnjoyAnswered(answer: Boolean) {
        if (answer) {
            showRateFragment()
        } else {
            finish()
            app.application.BaseApplication.getInstance()
                .appUsageTracker.flush()
        }
    }

    override fun onRateAnswered(answer: Boolean) {
        if (answer) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(appstate.AppInfo.appStoreUrl)
            )
            // resolveActivity returns null when no installed app handles the URL, and
            // startActivity would then throw ActivityNotFoundException.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                app.application.BaseApplication.getInstance()
                    .appUsageTracker.flush()
            }
        }
        finish()
    }
}
