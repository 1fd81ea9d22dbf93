/*
 * Static Wi-Fi helpers. They strip quotes from a string, read the frequency and channel width from
 * a ScanResult, and format the DHCP gateway address of the current Wi-Fi connection as a dotted
 * IPv4 string.
 */
package com.bradania.android.sdk.job;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bradania.android.sdk.Public.EDebug;

import java.util.Locale;

public class WifiUtils {

    /**
     * Removes at most one leading and one trailing double quote, so "\"Home\"" becomes Home.
     */
    public static String stripQuotes(String value) {
        return value.replaceAll("^\"|\"$", "");
    }

    public static int getFrequency(ScanResult scanResult){

        return scanResult.frequency;
    }

    /**
     * Indexed by ScanResult.channelWidth, where 0 to 4 mean 20, 40, 80, 160 and 80+80 MHz. 80+80
     * is reported as 160.
     */
    private static final int channelWidths[] = { 20, 40, 80, 160, 160 };

    public static int getChannelWidthMhz(ScanResult scanResult){

        int index;
        // Any value outside 0 to 4 falls back to 20 MHz.
        if (scanResult.channelWidth<0 || scanResult.channelWidth > (channelWidths.length-1)) {
            index = 0;
        } else {
            index = scanResult.channelWidth;
        }

        return channelWidths[index];
    }

    public static String getGatewayIp(Context context) {

        try {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            int ip = dhcp.gateway;
            // The gateway int keeps its first octet in the low byte, so 0x0101A8C0 formats as
            // 192.168.1.1.
            String stringIp = String.format(Locale.US, "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff) );
            return stringIp;
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Any failure while reading the DHCP info gives null, and getFirstDevice in
        // SsdpDiscoveryThread then returns null.
        return null;
    }

}
