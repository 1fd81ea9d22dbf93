/*
 * Immutable result of one speed test, built once with ping, both speeds and the server, and read
 * through getters.
 */
package com.bradania.android.sdk.Public;

/**
 * Outcome of a speed test: ping in ms, download and upload speed in Mbit/s, and the server.
 */
public class SpeedTestResult {
    private final int ping;
    private final float downloadSpeed;
    private final float uploadSpeed;
    private final Server server;

    public SpeedTestResult(int ping, float downloadSpeed, float uploadSpeed, Server server) {
        this.ping = ping;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.server = server;
    }

    public int getPing() {
        return ping;
    }

    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public float getUploadSpeed() {
        return uploadSpeed;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String toString() {
        // Leaves the server out, so the logged text shows only the three measured values.
        return "SpeedTestResult{ping=" + ping + ", download=" + downloadSpeed + ", upload=" + uploadSpeed + '}';
    }
}
