/*
 * Finds UPnP devices on the local Wi-Fi network. It sends one SSDP M-SEARCH by UDP multicast, then
 * collects "HTTP/1.1 200" replies for about two seconds and keeps those that mention an
 * internet-gateway device, a WAN service type or a root device. For each distinct location URL it
 * downloads the device description over HTTP. A device is added to a set only if the fetch
 * succeeds and the device reports a server and a device type. Callers read that set and an
 * error-log string after the thread ends, so they should join it first. Failures are added to the
 * log rather than thrown.
 */
package com.bradania.android.sdk.job;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.cell.SsdpDevice;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A thread for discovering UPnP devices and services by sending SSDP M-SEARCH messages.
 * The thread performs device, control ip and related service discovery in the local network.
 */
public class SsdpDiscoveryThread extends Thread {

    /**
     * Search targets that are matched as plain substrings anywhere in a reply, so a reply for any
     * version of the gateway device type also matches.
     */
    private static String gatewayDeviceType =   "urn:schemas-upnp-org:device:InternetGatewayDevice";
    private static String wanCommonServiceType = "urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1";
    private static String wanIpServiceType = "urn:schemas-upnp-org:service:WANIPConnection:1";
    private static String wanPppServiceType = "urn:schemas-upnp-org:service:WANPPPConnection:1";
    private static String rootDeviceTarget = "upnp:rootdevice";
    private static int ssdpPort = 1900;

    /**
     * Written only by fetchDeviceDescription on this thread and read by callers afterwards. It is
     * a HashSet, so its iteration order is not defined.
     */
    private HashSet<SsdpDevice> devices = new HashSet<SsdpDevice>();
    /**
     * Error messages are added as "[UPnPT...]message;" entries, and an empty string means nothing
     * was logged.
     */
    private String errorLog = "";

    private Context context;
    private String multicastAddress;
    private int port;
    private String searchRequest;

    /**
     * Reads the whole description at locationUrl into one string. Line breaks are dropped because
     * readLine strips them and nothing puts them back. The device is kept only if it then has both
     * a server and a device type. Any exception is logged under "[UPnPT:1]", and the connection is
     * always disconnected.
     */
    private void fetchDeviceDescription(String locationUrl, SsdpDevice srvPaketObj) {
        StringBuilder strBld = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(locationUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStream instr = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instr));
            String line = "";
            while ((line = reader.readLine()) != null) {
                strBld.append(line);
            }
            srvPaketObj.setDescription(strBld.toString());
            if (srvPaketObj.getServer() != null && srvPaketObj.getDeviceType() != null) {
                devices.add(srvPaketObj);
            }
        } catch (Exception th) {
            errorLog += "[UPnPT:1]" + th.getMessage() + ";";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String getErrorLog() {
        return errorLog;
    }

    /**
     * Returns the device whose USN text equals the Wi-Fi gateway address, or null if there are no
     * devices, no gateway address, or no match.
     */
    public SsdpDevice getFirstDevice(Context context) {
        if (devices == null || devices.isEmpty()) {
            return null;
        }

        String wifiGatewayIp = WifiUtils.getGatewayIp(context);
        if (wifiGatewayIp == null){
            return null;
        }

        SsdpDevice firstDevice = null;
        for(SsdpDevice ssdpDevice : devices){
            if (ssdpDevice.getUsn().contentEquals(wifiGatewayIp)){
                firstDevice = ssdpDevice;
                break;
            }
        }

        return firstDevice;
    }

    /**
     * Targets the standard SSDP multicast group on port 1900.
     */
    public SsdpDiscoveryThread(Context context) {
        this.context = context;
        this.port = SsdpDiscoveryThread.ssdpPort;
        this.multicastAddress = "239.255.255.250";
        // MX: 2 lets devices delay their reply by up to two seconds, which matches the 2000 ms
        // receive window in run. ST: ssdp:all asks every device and service to answer.
        this.searchRequest =
                "M-SEARCH * HTTP/1.1\r\n" +
                        "HOST: " + this.multicastAddress + ":" + this.port + "\r\n" +
                        "MAN: \"ssdp:discover\"\r\n" +
                        "MX: 2\r\n" +
                        "ST: ssdp:all\r\n" +
                        "\r\n";
    }

    public HashSet<SsdpDevice> getDevices() {
        return devices;
    }

    /**
     * Returns whatever element the set's iterator yields first. Because the set is unordered, this
     * is not tied to discovery order.
     */
    public SsdpDevice getFirstDeviceOrNull(){
        if (devices != null && !devices.isEmpty()){
            for(SsdpDevice ssdpDevice : devices){
                return ssdpDevice;
            }
        }
        return null;
    }

    @Override
    public void run() {
        InetAddress address=null;
        DatagramSocket socket=null;
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager==null){
            // Both early returns leave the device set empty and explain why in the error log.
            errorLog += "[UPnPT]WifiManager is null;";
            return;
        }
        if (CommonUtils.isWifiConnected(context)==false) {
            errorLog += "[UPnPT]No WiFi connection;";
            return;
        }
        try {
            address = InetAddress.getByName( this.multicastAddress );
            DatagramPacket requestPacket;
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            requestPacket = new DatagramPacket( searchRequest.getBytes(), searchRequest.length(), address, this.port );
            socket.send( requestPacket );

            // The socket timeout and the overall deadline are both 2000 ms. Each receive waits at
            // most this long, and the loop stops taking packets once the deadline passes.
            int soTimeoutMS = 2000;
            socket.setSoTimeout( soTimeoutMS );

            ArrayList<SsdpDevice> srvDeviceList = new ArrayList<>();
            long stopTime = System.currentTimeMillis()+soTimeoutMS;
            while (System.currentTimeMillis() < stopTime){
                // A fresh 1024-byte buffer is used for each reply, so any reply longer than that
                // is cut off at 1024 bytes.
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {

                }
                String srvPaketString = new String(packet.getData(), 0, packet.getLength());
                // Only unicast search responses, whose status line begins with "HTTP/1.1 200" in
                // any letter case, are considered.
                if (srvPaketString.substring(0, 12).toUpperCase().equals("HTTP/1.1 200")) {
                    if (srvPaketString.contains(gatewayDeviceType) ||
                        srvPaketString.contains(wanIpServiceType) ||
                        srvPaketString.contains(wanCommonServiceType) ||
                        srvPaketString.contains(wanPppServiceType) ||
                        srvPaketString.contains(rootDeviceTarget)){
                        // Each SsdpDevice is built from the sender's IP address and the raw reply
                        // text.
                        srvDeviceList.add(new SsdpDevice(packet.getAddress().getHostAddress(), srvPaketString));
                    }
                }
            }
            // The set of locations already fetched means that several replies from the same device
            // (one per service type) lead to only one HTTP fetch.
            HashSet<String> urlList = new HashSet<>();
            for (SsdpDevice srvPaketObj : srvDeviceList){
                if (urlList.contains(srvPaketObj.getLocation())){
                    continue;
                }
                urlList.add(srvPaketObj.getLocation());
                fetchDeviceDescription(srvPaketObj.getLocation(), srvPaketObj);
            }
        } catch (Throwable th) {
            // Any other failure, including a socket or send error, ends discovery. It is logged
            // under "[UPnPT:0]", and the socket is closed in finally.
            errorLog += "[UPnPT:0]" + th.getMessage() + ";";
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

}
