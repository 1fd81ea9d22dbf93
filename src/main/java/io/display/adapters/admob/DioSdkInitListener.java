/*
 * Spreads one SDK init result to many callbacks: a lazily created shared instance maps placement
 * ids to SdkInitListeners, and onInit or onInitError calls every non-null entry. Registering under
 * an existing key replaces the earlier callback.
 */
package io.display.adapters.admob;

import io.display.sdk.listeners.SdkInitListener;

import java.util.HashMap;

public class DioSdkInitListener implements SdkInitListener {

    public static DioSdkInitListener instance = null;
    public HashMap<String, SdkInitListener> listeners = new HashMap<>();

    public static DioSdkInitListener getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new DioSdkInitListener();
        }

        return instance;
    }

    @Override
    public void onInit() {
        for (SdkInitListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInit();
            }
        }
    }

    @Override
    public void onInitError(String e) {
        for (SdkInitListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInitError(e);
            }
        }
    }
}
