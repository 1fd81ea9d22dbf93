// Stand-in for Firebase Performance's FirebasePerfUrlConnection (firebase-perf is not served
// here): hands the connection back unmeasured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
