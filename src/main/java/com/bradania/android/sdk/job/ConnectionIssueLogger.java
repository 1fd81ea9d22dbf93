/*
 * Builds a JSON report of a connection issue and posts it on a new background thread. When the
 * post fails, it stores the report in the local database instead. The listener hears the outcome
 * on that background thread, not on the caller's.
 */
package com.bradania.android.sdk.job;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.IReportConnectionIssue;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.net.NetResponse;
import com.bradania.android.sdk.net.OkHttpNetClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a connection issue reported by the app to the log server; when sending fails the record
 * is kept in the backup table ("logConnectionIssue") for the backup worker.
 */
public class ConnectionIssueLogger {
    private final Context context;

    public ConnectionIssueLogger(Context context) {
        // Keeping the application context means a short-lived Activity passed in is not held alive
        // by the worker thread.
        this.context = context.getApplicationContext();
    }

    public void report(final int errorCode, final String sessionId, final String sessionType,
                       final HashMap<String, Object> params, final IReportConnectionIssue listener) {
        new Thread(() -> {
            // Stays false when building, sending or storing throws, so the listener reports
            // failure in that case too.
            boolean sent = false;
            try {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", errorCode);
                json.put("SessionId", sessionId);
                json.put("SessionType", sessionType);
                json.put("UniqueID", SettingsStore.getInstance(context).getUniqueId());
                json.put("Timestamp", System.currentTimeMillis());
                // Each entry of params becomes one field of an "Attributes" object; with null
                // params the field is left out.
                if (params != null) {
                    JSONObject attributes = new JSONObject();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        attributes.put(entry.getKey(), entry.getValue());
                    }
                    json.put("Attributes", attributes);
                }
                // A retries value of 0 gives exactly one post attempt.
                sent = send(json.toString(), 0);
                if (!sent) {
                    // The stored row keeps the same JSON text, tagged with the endpoint name as
                    // its type.
                    BackupData data = new BackupData();
                    data.timestamp = System.currentTimeMillis();
                    data.type = "logConnectionIssue";
                    data.data = json.toString();
                    AppDatabase.getInstance(context).backupDataDao().insert(data);
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            if (listener != null) {
                listener.onResult(sent);
            }
        }).start();
    }

    /**
     * Posts one record, trying again up to retries more times; true when the server took it.
     */
    public boolean send(String data, int retries) {
        // The endpoint is read from the config again on every call: the log server URL with
        // "/logConnectionIssue" appended.
        String url = ConfigLoader.loadConfig(context).getLogServerUrl() + "/logConnectionIssue";
        // Makes retries + 1 attempts, so retries 2 gives three posts. Only HTTP 200 counts as
        // success; any other code or a null response moves on to the next attempt.
        for (int i = 0; i <= retries; i++) {
            NetResponse response = new OkHttpNetClient().post(url, null, data);
            if (response != null && response.getCode() == 200) {
                return true;
            }
        }
        return false;
    }
}
