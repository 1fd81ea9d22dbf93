/*
 * Hosts the player screen: it sets the player layout, fixes the orientation by device kind, and
 * forwards each lifecycle step to the AdManager singleton. The sliding player fragment closes the
 * screen through closePanel. Entry uses a custom animation, and the exit animation is shared by
 * back and closePanel. Key events go to the cast volume helper first and reach the normal dispatch
 * only if it does not consume them.
 */
package com.tordato.countryradios.screens.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import app.application.BaseApplication;
import com.garlano.ituner.ad.AdManager;
import com.tordato.radios.at.R;

public class PlayerActivity extends AppCompatActivity implements SlidingPlayerFragment.SlidingPanelActionListener {

    /**
     * Builds the explicit intent used to open this screen; it carries no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PlayerActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AdManager hears of creation before the layout is set; onStart, onStop and onDestroy
        // mirror this with their own calls.
        AdManager.getInstance().onCreate(this);

        final int layoutRes = R.layout.v_best_activity_player;
        setContentView(layoutRes);

        // Force orientation
        if (BaseApplication.getInstance().isTablet()
                || BaseApplication.getInstance().isTvMode()) {
            // Tablets and TV mode may rotate freely, while phones are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Sets only the enter animation; back and closePanel supply the exit animation.
        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    public void onStart() {
        AdManager.getInstance().onStart(PlayerActivity.this, 0);
        super.onStart();
    }

    @Override
    public void onStop() {
        AdManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super so that the exit animation replaces the default transition started by
        // going back.
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void closePanel() {
        // The sliding panel asks to close, so the activity finishes, and the same exit animation
        // as back is applied.
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the helper consumes a volume key, the result is true and normal dispatch is
        // skipped; otherwise the event goes through the usual path.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event)
                || super.dispatchKeyEvent(event);
    }
}
