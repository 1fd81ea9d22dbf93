/*
 * Lazily created single instance that posts JSON strings through one OkHttpNetClient. It has one
 * method per fixed endpoint, and neither method adds query parameters.
 */
package com.bradania.android.sdk.net;

public class NetworkService {

    private static NetworkService instance;
    private NetRequester httpClient;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static NetworkService getInstance() {
        if (instance == null) {
            synchronized (NetworkService.class) {
                if (instance == null) {
                    instance = new NetworkService();
                }
            }
        }
        return instance;
    }

    private NetworkService() {
        this.httpClient = new OkHttpNetClient();
    }

    public NetResponse geolocate(String json) {
        String url = "https://location.services.mozilla.com/v1/geolocate?key=test";
        return httpClient.post(url, null, json);
    }

    public NetResponse logDebug(String json) {
        String url = "https://logger.example/logDbg";
        return httpClient.post(url, null, json);
    }

}
