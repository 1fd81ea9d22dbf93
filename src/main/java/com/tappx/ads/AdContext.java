/*
 * Keeps one process-wide instance, built lazily under a shared lock class, holding the application
 * context and an AdStorageImpl used for key lookups. It also activates OMID on the main thread and
 * builds the OMID partner from the SDK version.
 */
package com.tappx.ads;

import android.content.Context;

import com.iab.omid.library.tappx.Omid;
import com.iab.omid.library.tappx.adsession.Partner;
import com.tappx.sdk.android.Tappx;

public class AdContext {
    private static volatile AdContext instance;

    private final Context appContext;
    private final AdStorage storage;

    public static AdContext getInstance(Context context) {
        // Checking again inside the lock, with the volatile field, creates only one instance when
        // threads race; later calls ignore their context.
        if (instance == null) {
            synchronized (SingletonLocks.ContextLock.class) {
                if (instance == null) {
                    AdStorageImpl storage = new AdStorageImpl(new OmidContextProvider());
                    instance = new AdContext(context, storage);
                }
            }
        }
        return instance;
    }

    public AdContext(Context context, AdStorage storage) {
        // Keeps the application context so no Activity is held.
        this.appContext = context.getApplicationContext();
        this.storage = storage;
    }

    public void activateOmid() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                Omid.activate(appContext);
            }
        });
    }

    public Partner createPartner() {
        return Partner.createPartner("Tappx", Tappx.getVersion());
    }

    public String getStored(String key) {
        return storage.get(key);
    }

}
