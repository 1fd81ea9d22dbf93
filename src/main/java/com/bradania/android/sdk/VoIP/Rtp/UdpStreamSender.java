/*
 * Sends a paced stream of UDP datagrams built by a PacketHandler while a background thread
 * receives replies on the same socket. sendStream resets the counters, starts the receiver, and
 * loops. Each turn it sleeps out the remainder of config.delay, asks the handler to write one
 * packet and sends it. It ends once both the sent and received counts reach config.packetCount, or
 * it throws on timeout or interrupt. The receiver thread raises receivedCount whenever the handler
 * accepts an incoming datagram. sendRequest sends one text command on the same socket.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import com.bradania.android.sdk.Public.EDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class UdpStreamSender implements StreamSender {
    StreamSender.SenderConfig config;
    StreamSender.PacketHandler handler;
    /**
     * Set by sendStream and cleared when the stream finishes, times out or is interrupted. The
     * receiver thread ignores it and runs until the socket closes.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    int sentCount = 0;
    /**
     * Written by the receiver thread and read by the send loop's stop condition.
     */
    int receivedCount = 0;

    public DatagramSocket sendStream() throws InterruptedException, TimeoutException {
        EDebug.l("UdpStreamSender::UDP Stream: " + config);

        sentCount = 0;
        receivedCount = 0;
        running.set(true);

        // A new receiver thread starts on every call and ends only when config.socket is closed,
        // so the caller must close the socket.
        startReceiver();

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(byteOutputStream);
        long delay = TimeUnit.MILLISECONDS.convert(config.delay, config.timeUnit);
        long start = System.currentTimeMillis();
        long timeout = TimeUnit.MILLISECONDS.convert(config.timeout, config.timeUnit);
        // The configured timeout becomes an absolute deadline; zero or less means the loop never
        // times out.
        if (timeout > 0) {
            timeout += start;
        }

        long prevTime = 0;
        while (running.get()) {
            if (Thread.interrupted()) {
                running.set(false);
                throw new InterruptedException();
            }
            if (timeout > 0 && timeout < System.currentTimeMillis()) {
                running.set(false);
                throw new TimeoutException();
            }
            if (sentCount < config.packetCount) {
                byteOutputStream.reset();
                // prevTime starts at 0, so the first packet goes out at once. With a 20 ms delay
                // and the last send 5 ms ago, the loop busy-waits 15 ms.
                long curDelay = System.currentTimeMillis() - prevTime;
                if (curDelay > delay) {
                    curDelay = 0;
                } else {
                    curDelay = delay - curDelay;
                }
                if (curDelay > 0) {
                    QualityCalculator.preciseSleep(curDelay);
                }
                try {
                    // When the handler returns false nothing is sent and sentCount stays put, so
                    // the same index is offered again on the next turn.
                    if (handler != null && handler.writePacket(dos, sentCount, null)) {
                        final byte[] pkt = byteOutputStream.toByteArray();
                        DatagramPacket dgram;
                        // A connected socket sends to its peer, so only an unconnected one needs
                        // the address and port.
                        if (!config.socket.isConnected()) {
                            dgram = new DatagramPacket(pkt, pkt.length, config.address, config.port);
                        } else {
                            dgram = new DatagramPacket(pkt, pkt.length);
                        }
                        config.socket.send(dgram);
                        sentCount++;
                        prevTime = System.currentTimeMillis();
                    }
                } catch (IOException e) {
                    EDebug.l(e);
                    // An I/O failure ends the stream with null instead of the socket, leaving
                    // running set.
                    return null;
                }
            }
            // Both counts must reach packetCount, so the loop keeps spinning until enough replies
            // arrive or the timeout fires.
            if (sentCount >= config.packetCount && receivedCount >= config.packetCount) {
                running.set(false);
            }
        }
        return config.socket;
    }

    public void sendRequest(String str) {
        EDebug.l("UdpStreamSender:sendStr():request str -> " + str);
        DatagramPacket dgram;
        try {
            // The command is padded with zero bytes to 1024. A longer string makes arraycopy
            // throw, which the catch below only logs.
            byte[] byteData = new byte[1024];
            byte[] data = str.getBytes();
            System.arraycopy(data, 0, byteData, 0, data.length);
            if (!config.socket.isConnected()) {
                dgram = new DatagramPacket(byteData, byteData.length, config.address, config.port);
            } else {
                dgram = new DatagramPacket(byteData, byteData.length);
            }
            config.socket.send(dgram);
        } catch (Exception ex) {
            EDebug.l(ex);
        }
    }


    public UdpStreamSender(SenderConfig SenderConfig, PacketHandler handler) {
        this.config = SenderConfig;
        this.handler = handler;
    }

    private void startReceiver() {
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                // SocketException is swallowed; once the socket is closed, the condition ends the
                // thread.
                while (config.socket != null && !config.socket.isClosed()) {
                    try {
                        // Datagrams longer than 1024 bytes are cut to the buffer size.
                        byte[] buf = new byte[1024];
                        DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                        config.socket.receive(datagramPacket);
                        if (handler != null && handler.handleReceived(datagramPacket)) {
                            receivedCount++;
                        }
                    } catch (SocketException ae) {
                        // Possibly the socket was closed, so, just ignore it
                    } catch (Exception ex) {
                        EDebug.l(ex);
                    }
                }
            }
        });
        receiver.start();
    }
}
