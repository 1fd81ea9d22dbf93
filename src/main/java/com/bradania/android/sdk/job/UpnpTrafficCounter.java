/*
 * Finds the router's WANCommonInterfaceConfig control URL and can read its byte counters by SOAP.
 * As a thread, run records the current network identity, runs SsdpDiscoveryThread to the end, and
 * keeps the control URL from the first discovered device whose description provides one. Polling
 * then happens only when pollAfterDiscovery is true. Results go to ResultCallback: key 200 carries
 * the bytes-sent text, 100 the bytes-received text, and 300 the accumulated error log. isReady
 * tells whether the stored identity still matches the current network and a control URL is known.
 * finished is set once run ends by any path.
 */
package com.bradania.android.sdk.job;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.cell.SsdpDevice;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.playback.NetworkIdentity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpnpTrafficCounter extends Thread {

    private Context context;
    private ResultCallback callback;
    /**
     * Shared by run, resolveControlUrl and both fetch methods. Each adds "[UPnPIS...]message;"
     * entries and never clears them.
     */
    private String errorLog = "";
    private String controlUrl = "";
    private String networkId = null;
    private long intervalMs = 1000;
    private boolean pollAfterDiscovery = false;

    private boolean finished = false;

    /**
     * True only when discovery ran on the same network that is current now and produced a control
     * URL. An identity that is empty or contains "ERROR" counts as not ready, and any exception
     * also gives false.
     */
    public boolean isReady() {
        try {
            String networkId = NetworkIdentity.getIdentity(context);
            return this.networkId != null &&
                    !networkId.isEmpty() &&
                    !networkId.contains("ERROR") &&
                    this.networkId.contentEquals(networkId) &&
                    this.controlUrl != null &&
                    !this.controlUrl.isEmpty();
        } catch (Exception e) {
            EDebug.l(e);
        }
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Blocks the caller until the poll thread ends. With intervalMs at 1000 and a 1000 ms sleep
     * after each pair of requests, the deadline has normally passed by the second check, so one
     * sent/received pair is fetched.
     */
    public void runPollingLoop() {
        Thread pollThread = new Thread(new Runnable() {
            public void run() {
                long stopTime = System.currentTimeMillis() + intervalMs;
                while (System.currentTimeMillis() < stopTime ) {
                    fetchBytesSent();
                    fetchBytesReceived();
                    CommonUtils.sleep(1000);
                }
            };
        });
        pollThread.start();
        try {
            pollThread.join();
        } catch (Exception e) {
            errorLog += "[UPnPIS:2]" + e.getMessage() + ";";
        }
    }

    /**
     * Takes the first <controlURL> that appears after the WANCommonInterfaceConfig text in the
     * description. It resolves that URL against the SSDP location.
     */
    private boolean resolveControlUrl(SsdpDevice ssdpDevice) {
        boolean resolved = false;
        try {
            String srvDescription = ssdpDevice.getDescription();
            String controlUrl = "";
            if (srvDescription.contains("WANCommonInterfaceConfig")) {
                int index = srvDescription.indexOf(
                        "<controlURL>",
                        srvDescription.indexOf("WANCommonInterfaceConfig")
                );
                // 12 is the length of "<controlURL>", so the substring starts just after the
                // opening tag.
                int sIndex = 12;
                int fIndex = srvDescription.indexOf("</controlURL>", index);
                // The check on index stops a missing opening tag (-1) from leading to a search
                // from the start of the text.
                if ((index >= 0) && (fIndex >= 0)) {
                    controlUrl = srvDescription.substring(index + sIndex, fIndex);
                }
            }
            if (controlUrl.isEmpty()) {
                errorLog += "[UPnPIS]controlURL.isEmpty():" + ssdpDevice.getServer() + ";";
                resolved = false;
            } else {
                this.controlUrl = new URL(new URL(ssdpDevice.getLocation()), controlUrl).toString();
                resolved = true;
            }
        } catch (Throwable th) {
            errorLog += "[UPnPIS:1]" + th.getMessage() + ";";
        }
        return resolved;
    }

    @Override
    public void run() {
        try {
            // The identity is recorded before discovery, so isReady can later detect a network
            // change.
            networkId = NetworkIdentity.getIdentity(context);

            SsdpDiscoveryThread discoveryThread = new SsdpDiscoveryThread(context);
            discoveryThread.start();
            discoveryThread.join();

            // Discovery errors are copied into this object's log even when devices were found.
            // That means the final check below still reports them with key 300.
            if (!discoveryThread.getErrorLog().isEmpty()) {
                errorLog += discoveryThread.getErrorLog();
            }

            if (!discoveryThread.getDevices().isEmpty()) {
                for (SsdpDevice ssdpDevice : discoveryThread.getDevices()) {
                    // Devices are tried in the set's unordered iteration order, and the first one
                    // that yields a control URL wins.
                    if (resolveControlUrl(ssdpDevice)) {
                        EDebug.l("mainRouter::Location: " + ssdpDevice.getLocation());
                        break;
                    }
                }

                if (pollAfterDiscovery) {
                    runPollingLoop();
                }
            } else {
                errorLog += "[UPnPIS]Devices not found;";
                if (callback != null) {
                    callback.onResult(300, errorLog);
                }
                // This return still passes through finally, so finished becomes true.
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(300, errorLog + ";[UPnPIS:0]" + e.getMessage() + ";");
            }
        } finally {
            finished = true;
        }
        // Any logged error, including one from a device whose control URL could not be resolved,
        // is reported once more after a normal finish.
        if (!errorLog.isEmpty() && callback != null) {
            callback.onResult(300, errorLog);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public UpnpTrafficCounter(final Context context, final ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Calls GetTotalBytesSent on controlUrl as a SOAP POST with 3-second connect and read
     * timeouts. It reads the body from the input stream on HTTP 200 and from the error stream
     * otherwise. The text between the response tags goes to the callback with key 200, or an empty
     * string if the tags are absent. Failures are logged under "[UPnPIS:3]".
     */
    private void fetchBytesSent() {

        HttpURLConnection connection = null;
        InputStream instr = null;
        try {
            URL url = new URL(this.controlUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestProperty("User-Agent",
                    "Android/"+ android.os.Build.VERSION.SDK_INT+" UPnP/1.1 UPnPTool/1.5.1");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty(
                    "SOAPACTION",
                    "\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#GetTotalBytesSent\""
            );
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            DataOutputStream outstr = new DataOutputStream(connection.getOutputStream());
            outstr.writeBytes(
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                            "<s:Body>" +
                            "<u:GetTotalBytesSent xmlns:u=\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1\">" +
                            "</u:GetTotalBytesSent>" +
                            "</s:Body>" +
                            "</s:Envelope>"
            );
            outstr.flush();
            outstr.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                instr = connection.getInputStream();
            } else {
                instr = connection.getErrorStream();
            }
            String responseString = "";
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int length; (length = instr.read(buffer)) != -1; ) {
                result.write(buffer, 0, length);
            }
            responseString = result.toString("UTF-8");

            String srvDescription = responseString;
            String value = "";
            int index = srvDescription.indexOf("<NewTotalBytesSent>");
            // 19 is the length of "<NewTotalBytesSent>".
            int sIndex = 19;
            int fIndex = srvDescription.indexOf("</NewTotalBytesSent>", index);
            if ((index >= 0) && (fIndex >= 0)) {
                value = srvDescription.substring(index + sIndex, fIndex);
            }

            if (callback != null) callback.onResult(200, value);

        } catch (Throwable th) {
            errorLog += "[UPnPIS:3]" + th.getMessage() + ";";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same as fetchBytesSent, but for GetTotalBytesReceived. It reports key 100 and logs failures
     * under "[UPnPIS:4]".
     */
    private void fetchBytesReceived() {

        HttpURLConnection connection = null;
        InputStream instr = null;
        try {
            URL url = new URL(this.controlUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestProperty("User-Agent",
                    "Android/"+ android.os.Build.VERSION.SDK_INT+" UPnP/1.1 UPnPTool/1.5.1");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty(
                    "SOAPACTION",
                    "\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#GetTotalBytesReceived\""
            );
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            DataOutputStream outstr = new DataOutputStream(connection.getOutputStream());
            outstr.writeBytes(
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                            "<s:Body>" +
                            "<u:GetTotalBytesReceived xmlns:u=\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1\">" +
                            "</u:GetTotalBytesReceived>" +
                            "</s:Body>" +
                            "</s:Envelope>"
            );
            outstr.flush();
            outstr.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                instr = connection.getInputStream();
            } else {
                instr = connection.getErrorStream();
            }
            String responseString = "";
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int length; (length = instr.read(buffer)) != -1; ) {
                result.write(buffer, 0, length);
            }
            responseString = result.toString("UTF-8");

            String srvDescription = responseString;
            String value = "";
            int index = srvDescription.indexOf("<NewTotalBytesReceived>");
            // 23 is the length of "<NewTotalBytesReceived>".
            int sIndex = 23;
            int fIndex = srvDescription.indexOf("</NewTotalBytesReceived>", index);
            if ((index >= 0) && (fIndex >= 0)) {
                value = srvDescription.substring(index + sIndex, fIndex);
            }

            if (callback != null) callback.onResult(100, value);

        } catch (Throwable th) {
            errorLog += "[UPnPIS:4]" + th.getMessage() + ";";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * data is a String for each key shown: the counter text for 200 and 100, and the error log for
     * 300.
     */
    public interface ResultCallback {
        public void onResult(int key, Object data);
    }

}
