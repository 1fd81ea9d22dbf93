/*
 * Runs a two-step rating prompt inside a single container. onStart shows RaterFragment with
 * argument 0, and its onEnjoyResult callback either moves on to the fragment with argument 1 or
 * closes the activity. onRateResult opens the app's URL in a viewer when the user agrees and some
 * activity can handle it, and it closes the activity in every case. raterUsed is reported after a
 * "no" to the first question or after the URL opens, but not when the second question is declined.
 */
package com.garlano.ituner.application.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.application.fragments.rater.RaterFragment;
import com.garlano.itunerlib.R;

public class RaterActivity extends AppCompatActivity implements RaterFragment.RaterFragmentListener {

    private void showEnjoyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // replace swaps out whatever fragment is in the container, sliding the new one in from the
        // right.
        fragmentTransaction.replace(R.id.container, RaterFragment.newInstance(0));
        fragmentTransaction.commit();
    }

    private void showRateFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.container, RaterFragment.newInstance(1));
        fragmentTransaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) ||
                super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rater);
    }

    @Override
    public void onEnjoyResult(boolean enjoyApp) {
        if (enjoyApp) {
            showRateFragment();
        } else {
            finish();
            MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
        }
    }

    @Override
    public void onRateResult(boolean wantsToRate) {
        if (wantsToRate) {
            String url = AppSettingsManager.getInstance().getAppUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A null result means no installed app handles the URL; nothing is started or
            // recorded, and the activity still finishes below.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
            }
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running in onStart means returning to this activity from the background restarts at the
        // first question, replacing the current fragment.
        showEnjoyFragment();
    }

}
