/*
 * Shows the ads consent screen. onCreate binds the views, shows a spinner and fetches Remote
 * Config. When the fetch completes, whether it succeeded or not, the "consert_ads" value fills the
 * texts and orders the buttons, and the consent layout replaces the spinner. The accept and reject
 * handlers pass the choice to the application's ads consent module and close the activity even if
 * that call throws. A third handler opens the privacy policy in a dialog that holds a WebView.
 */
package com.garlano.ituner.application.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.itunerlib.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ConsentActivity extends FragmentActivity {

    /**
     * toString yields "class " followed by the fully qualified name, so log lines carry that
     * prefix.
     */
    private static final String TAG = ConsentActivity.class.toString();

    private LinearLayout mConsentLayout;
    private ProgressBar mLoadingProgress;
    private TextView mMessageFirst;
    private TextView mMessageSecond;
    private TextView mMessageThird;
    private TextView mMessageLink;

    private LinearLayout mButtonsLayout;
    private Button btnConsentYes;
    private Button btnConsentNo;


    private void firebaseRemoteConfigFetch() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener is bound to this activity and runs on completion regardless of task
        // success, so after a failed fetch updateUI reads the already active or default values.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                        updateUI(remoteConfig);
                        showConsentLayout();
                });
    }

    private void showConsentLayout() {
        mLoadingProgress.setVisibility(View.INVISIBLE);
        mConsentLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mConsentLayout.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    public static void showPrivacyPolicy(Context context){
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.webviewpreference_layout, null);
            ProgressBar loading = view.findViewById(R.id.progress_bar);
            WebView webView = view.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is enabled before loading so the page's scripts run; the spinner is
            // hidden once onPageFinished fires.
            webView.loadUrl("http://www.policy-host.example/privacy-policy/");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.show();
        } catch (Exception e){
            Log.e(TAG, "Error while loading privacy terms", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updateUI(FirebaseRemoteConfig remoteConfig) {
        // The value is pipe-separated: index 1 sets button order, 2 to 5 are message texts, 6 is
        // the reject label, 7 the accept label, and index 0 is not read. For example
        // "x|1|A|B|C|D|No|Yes" shows Yes before No. split drops trailing empty fields, so a value
        // with fewer than eight non-empty trailing parts throws ArrayIndexOutOfBoundsException.
        String consentText = remoteConfig.getString("consert_ads");
        String[] groups = consentText.split("\\|");
        String appName = getString(R.string.app_name);

        if (mMessageFirst != null) {
            // Each "-app_name-" placeholder is replaced by the app's localized name.
            mMessageFirst.setText(groups[2].replace("-app_name-", appName));
        }

        if (mMessageSecond != null) {
            mMessageSecond.setText(groups[3].replace("-app_name-", appName));
        }

        if (mMessageThird != null) {
            mMessageThird.setText(groups[4].replace("-app_name-", appName));
        }

        if (mMessageLink != null) {
            mMessageLink.setText(groups[5].replace("-app_name-", appName));
        }

        if (btnConsentYes != null) {
            btnConsentYes.setText(groups[7].replace("-app_name-", appName));
        }

        if (btnConsentNo != null) {
            btnConsentNo.setText(groups[6].replace("-app_name-", appName));
        }

        // The second field decides the order of the buttons; any other value shows none
        mButtonsLayout.removeAllViews();
        // Clearing first is required because addView throws if a button still has a parent.
        if (groups[1].equalsIgnoreCase("2")) {
            mButtonsLayout.addView(btnConsentNo);
            mButtonsLayout.addView(btnConsentYes);
        } else if (groups[1].equalsIgnoreCase("1")) {
            mButtonsLayout.addView(btnConsentYes);
            mButtonsLayout.addView(btnConsentNo);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the cast helper first; only events it does not consume reach normal
        // dispatch.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) ||
                super.dispatchKeyEvent(event);
    }

    public void onAcceptedConsent(View view) {
        try {
            MyApplication.getInstance().getAdsConsentModule().consentAccepted();
        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 1", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Finishes even when recording consent failed, so the screen never stays open after a
        // choice.
        finish();
    }

    public void onCheckTermsAndConditions(View view) {
        showPrivacyPolicy(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_ads);

        mLoadingProgress = findViewById(R.id.pb_consent_loading);

        mConsentLayout = findViewById(R.id.cr_consent_layout);
        mMessageFirst = findViewById(R.id.tv_message_first);
        mMessageSecond = findViewById(R.id.tv_message_second);
        mMessageThird = findViewById(R.id.tv_message_third);
        mMessageLink = findViewById(R.id.tv_message_link);

        mButtonsLayout = findViewById(R.id.cr_consent_buttons);
        btnConsentYes = findViewById(R.id.btn_consent_yes);
        btnConsentNo = findViewById(R.id.btn_consent_no);

        // The spinner shows until the fetch listener calls showConsentLayout.
        showLoading();
        firebaseRemoteConfigFetch();
    }

    public void onRejectedConsent(View view) {
        try {
            MyApplication.getInstance().getAdsConsentModule().consentRejected();
        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 2", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finish();
    }
}
