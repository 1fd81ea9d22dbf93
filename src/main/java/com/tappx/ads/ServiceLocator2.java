/*
 * A process-wide singleton that builds network retry settings and an adapter chain. It keeps only
 * the application context and asks ServiceLocator for the cache and the ad service on every call.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServiceLocator2 {

    private final Context context; 
    
    private static volatile ServiceLocator2 instance;
    
    public static ServiceLocator2 getInstance(Context context) {
        if (instance == null) {
            synchronized(ServiceLocator2.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton does not hold on to an
                    // Activity. Once an instance exists, the context passed to later calls is
                    // ignored.
                    instance = new ServiceLocator2(context.getApplicationContext());
                } 
            }
        }
        
        return instance;
    }
    
    private ServiceLocator2(Context context) {
        this.context = context; 
    }
    
    public RequestRetryPolicy createConfig() {
        // The timeout, retry count and backoff come from SdkConfig.Network each time this is
        // called.
        return new RequestRetryPolicy(SdkConfig.Network.timeoutMs, SdkConfig.Network.maxRetries, SdkConfig.Network.backoffMultiplier);
    }
    
    public AdapterChain createAdapterChain() {
        return new DefaultAdapterChain(createAdapters());
    }
    
    private List createAdapters() {
        List adapters = new ArrayList();
        
        adapters.add(new CacheAdapter.Factory(getStorage()));
        adapters.add(new NetworkAdapter.Factory(getStorage(), getSettingsManager().getAdService()));
        adapters.add(new FallbackAdapter.Factory(getStorage()));
        
        return adapters;
    }
    
    public AdCache getStorage() {
        return getSettingsManager().getCache();
    }
    
    public ServiceLocator getSettingsManager() {
        return ServiceLocator.getInstance(context);
    }
}
