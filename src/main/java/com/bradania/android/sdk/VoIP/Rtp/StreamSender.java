/*
 * Contract for sending a counted stream of datagrams. SenderConfig fixes the socket, destination,
 * packet count, delay and timeout, and PacketHandler writes each packet and judges replies.
 * sendStream returns the socket, or fails with InterruptedException or TimeoutException.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Streams packets to a server at a fixed interval; the handler writes each packet and accepts
 * replies.
 */
public interface StreamSender {

    DatagramSocket sendStream() throws InterruptedException, TimeoutException;

    void sendRequest(String str);

    /**
     * Pairs the outgoing side, writePacket, with the incoming side, handleReceived, so one object
     * defines both the packet format and what counts as a reply.
     */
    interface PacketHandler {
        /**
         * Writes packet number seq into dos; returns false to skip sending it.
         */
        boolean writePacket(DataOutputStream dos, int seq, byte[] payload) throws IOException;

        /**
         * Returns true when the datagram counts as a received stream packet.
         */
        boolean handleReceived(DatagramPacket datagramPacket);
    }

    class SenderConfig {
        public final DatagramSocket socket;
        public final InetAddress address;
        public final int port;
        public final int packetCount;
        public final long delay;
        public final long timeout;
        public final TimeUnit timeUnit;
        /**
         * The only mutable field: null until setLocalPort is called, and not part of toString.
         */
        public Integer localPort;

        public SenderConfig(DatagramSocket socket, InetAddress address, int port, int packetCount,
                            long delay, long timeout, TimeUnit timeUnit) {
            this.socket = socket;
            this.address = address;
            this.port = port;
            this.packetCount = packetCount;
            this.delay = delay;
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        public void setLocalPort(Integer localPort) {
            this.localPort = localPort;
        }

        @Override
        public String toString() {
            // Leaves out the socket and localPort.
            return "SenderConfig{address=" + address + ", port=" + port + ", packetCount=" + packetCount
                    + ", delay=" + delay + ", timeout=" + timeout + ", timeUnit=" + timeUnit + '}';
        }
    }
}
