/*
 * Shows an ads consent screen carrying the app's own name, then records the user's choice and
 * closes. onCreate inflates the layout, wires the three buttons and replaces every
 * case-insensitive "myTuner" in the screen's texts with that name before revealing the content.
 * Accept and decline both save through AdsConsentManager and then finish. Settings opens the
 * privacy settings and leaves this screen open.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.consent.AdsConsentManager
import coreproviderbinding.ActivityNotGdprBinding
import privacy.PrivacyNavigator

class NotGdprConsentActivity : AppCompatActivity() {

    /**
     * Lazy so that resources and packageName are read only once the activity is set up. The string
     * is found by its resource name at runtime, so each app package supplies its own
     * "app_header_name"; getIdentifier returns 0 if the package has none.
     */
    private val myAppName by lazy {
        val resId = resources.getIdentifier("app_header_name", "string", packageName)
        getString(resId)
    }

    private lateinit var binding: ActivityNotGdprBinding

    private lateinit var adsConsent: AdsConsentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityNotGdprBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // First access to myAppName, so the lookup happens here.
        binding.headerText.text = myAppName

        adsConsent = AdsConsentManager.getInstance()

        bindClickListeners()
        showLoading()
        updateTexts()
        showContent()
    }

    private fun bindClickListeners() {
        binding.settingsButton.setOnClickListener(::onOpenSettings)
        binding.acceptButton.setOnClickListener(::onAcceptClick)
        binding.declineButton.setOnClickListener(::onDeclineClick)
    }

    /**
     * Each text is rewritten in place, so "Welcome to MyTuner" becomes "Welcome to " followed by
     * the app name; texts without a match are set back unchanged.
     */
    private fun updateTexts() = with(Regex("myTuner", RegexOption.IGNORE_CASE)) {
        binding.titleText.text = replace(binding.titleText.text, myAppName)
        binding.bodyText.text = replace(binding.bodyText.text, myAppName)
        binding.footerText.text = replace(binding.footerText.text, myAppName)
        binding.settingsButton.text = replace(binding.settingsButton.text, myAppName)
        binding.declineButton.text = replace(binding.declineButton.text, myAppName)
        binding.acceptButton.text = replace(binding.acceptButton.text, myAppName)
    }

    private fun showContent() {
        binding.loadingView.visibility = View.INVISIBLE
        binding.contentView.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding.contentView.visibility = View.INVISIBLE
        binding.loadingView.visibility = View.VISIBLE
    }

    private fun setConsent(hasConsent: Boolean) {
        adsConsent.saveConsent(hasGivenConsent = hasConsent)
    }

    private fun onOpenSettings(view: View) {
        PrivacyNavigator.openSettings(this)
    }

    /**
     * Consent is saved before finish, so the choice is stored even though the screen closes at
     * once.
     */
    private fun onAcceptClick(view: View) {
        setConsent(true)
        finish()
    }

    private fun onDeclineClick(view: View) {
        setConsent(false)
        finish()
    }

    companion object {

        /**
         * Explicit intent with no extras; the screen needs nothing from its caller.
         */
        fun createIntent(context: Context): Intent = Intent(context, NotGdprConsentActivity::class.java)

    }

}
