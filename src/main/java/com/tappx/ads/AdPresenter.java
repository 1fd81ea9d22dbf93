/*
 * Bridges an ad configuration to a Presenter and relays its lifecycle events to the caller. start
 * must run first: it records the listener and request, builds a fresh Presenter wired to
 * presenterCallback, and passes it a PresenterRequest copied from the settings. The callback reads
 * the listener and request through the static accessors at the moment each event fires, so events
 * reach whatever start stored last. pause and destroy act only while a Presenter exists, and
 * destroy clears it.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;

public class AdPresenter {
    private final Context context;
    private AdRequestListener listener;
    private Presenter presenter;

    private AdRequest adRequest;

    private AdRequestSettings adConfig;

    public void start(AdRequestSettings adConfig, AdRequestListener listener, AdRequest adRequest) {
        this.adConfig = adConfig;
        this.listener = listener;
        this.adRequest = adRequest;

        presenter = new Presenter();
        presenter.setCallback(presenterCallback);

        OrientationSettings settings = SettingsFactory.create(adConfig.getSettings());

        PresenterRequest presenterRequest = new PresenterRequest()
                .setTimeout(adConfig.getTimeout())
                .setMute(adConfig.isMute())
                .setMaxDuration(adConfig.getMaxDuration())
                .setMinDuration(adConfig.getMinDuration())
                .setAutoPlay(adConfig.isAutoPlay())
                .setFullscreen(adConfig.isFullscreen())
                .setOrientation(resolveOrientation(adConfig.getOrientation()))
                .setAdData(adConfig.getAdData())
                .setSettings(settings);

        presenter.start(context, adConfig.getAdUnitId(), presenterRequest);
    }

    public void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * Maps Android Configuration orientation constants onto Orientation: ORIENTATION_PORTRAIT (1)
     * gives PORTRAIT, ORIENTATION_LANDSCAPE (2) gives LANDSCAPE, and anything else, e.g.
     * ORIENTATION_UNDEFINED (0) or ORIENTATION_SQUARE (3), gives ANY.
     */
    private Orientation resolveOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return Orientation.PORTRAIT;
            case Configuration.ORIENTATION_LANDSCAPE:
                return Orientation.LANDSCAPE;
            default:
                return Orientation.ANY;
        }
    }

    public void destroy() {
        if (presenter != null) {
            presenter.destroy();
        }
        // Clearing the reference makes a later pause or destroy a no-op until start creates a new
        // Presenter.
        presenter = null;
    }

    public AdPresenter(Context context) {
        this.context = context;
    }


    private PresenterCallback presenterCallback = new PresenterCallback() {
        @Override
        public void onStart() {
            getListener(AdPresenter.this).onStart();
        }

        @Override
        public void onPause() {
            getListener(AdPresenter.this).onPause();
        }

        @Override
        public void onResume() {
            getListener(AdPresenter.this).onResume();
        }

        @Override
        public void onError() {
            // Every presenter failure is reported as INTERNAL_ERROR; no detail from the presenter
            // passes through.
            getListener(AdPresenter.this).onError(ErrorCode.INTERNAL_ERROR);
        }

        @Override
        public void onReady() {
            getListener(AdPresenter.this).onReady(getAdRequest(AdPresenter.this));
        }
    };

    public static AdRequestListener getListener(AdPresenter presenter) {
        return presenter.listener;
    }

    public static AdRequest getAdRequest(AdPresenter presenter) {
        return presenter.adRequest;
    }
}
