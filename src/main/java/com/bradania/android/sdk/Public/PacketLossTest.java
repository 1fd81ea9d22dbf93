/*
 * Measures UDP packet loss against a test server. startTest resets shared static counters and
 * starts two threads: a sender that sends numbered packets 50 ms apart and a receiver that records
 * each reply from the server. Both threads and the getters use the same static fields and socket,
 * so getPacketLoss reflects whatever replies have arrived by the time it is called. stopTest
 * interrupts both threads and closes the socket. A server URL containing the skip host makes
 * startTest start nothing and getPacketLoss return null.
 */
package com.bradania.android.sdk.Public;

import android.content.Context;

import com.bradania.android.sdk.cell.PacketLossResult;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

/**
 * This class detects Packet Loss.
 */
public class PacketLossTest {

    private static final String cloudFlareServerUrl ="probe-host.example";

    /**
     * Packet numbers echoed back by the server, in arrival order; getPacketLoss derives gaps and
     * runs from this list.
     */
    private static ArrayList<Integer> packetNumbers = new ArrayList<>();

    private static int maxPacketsCount = 250;
    /**
     * Client-side counts are kept locally, while the two server counts are overwritten from the
     * fields of the latest reply.
     */
    private static int packetClientReceivedCount = 0;
    private static int packetServerReceivedCount = 0;
    private static int packetServerSendCount = 0;
    private static int packetClientSendCount = 0;

    private static InetAddress serverAddress;
    private static Integer port;
    private static String testUUID;
    private static String testServerUrl;
    private static DatagramSocket socket;
    private static SenderThread senderThread;
    private static ReceiverThread receiverThread;

    /**
     * Calculate Packet loss and recording all results in {@link com.bradania.android.sdk.cell.PacketLossResult} obj
     * @return
     * Filled {@link com.bradania.android.sdk.cell.PacketLossResult} obj
     * or null if test server is cloudflareTestServer {@link PacketLossTest#cloudFlareServerUrl}
     */
    public static PacketLossResult getPacketLoss() {
        // Needs startTest to have set testServerUrl first.
        if (testServerUrl.contains(cloudFlareServerUrl))
            return null;

        PacketLossResult result = new PacketLossResult();
        result.downloadLoss = getPacketLossDL();
        result.uploadLoss = getPacketLossUL();

        // averageLoss is set only when both directions produced a value.
        if (result.downloadLoss != null && result.uploadLoss != null)
            result.averageLoss = (result.downloadLoss + result.uploadLoss) / 2;

        int lossCount = 0;

        int currentBurst = 0;
        int maxBurst = 0;
        int minBurst = 0;

        // lastPacketNumber holds the next expected number. A number that differs counts one gap
        // and starts a new run, and a matching one extends the current run. Example: for 0,1,2,5,6
        // the runs are 3 and 2, so lossCount is 1, maxBurst is 3 and, after the final check,
        // minBurst is 2. Runs of length 1 never become minBurst.
        int lastPacketNumber = 0;
        int packetDuplicates;
        for (Integer packetNumber : packetNumbers)
        {
            if (packetNumber != lastPacketNumber) {
                lossCount++;
                if (currentBurst > 1 && (currentBurst < minBurst || minBurst == 0)) {
                    minBurst = currentBurst;
                }
                currentBurst = 1;
                lastPacketNumber = packetNumber;
            } else {
                currentBurst++;
            }
            lastPacketNumber++;

            maxBurst = Math.max(currentBurst, maxBurst);
        }
        if (currentBurst > 1 && (currentBurst < minBurst || minBurst == 0)) {
            minBurst = currentBurst;
        }

        // The gap between packets sent and replies received is taken as the number of missing
        // packets. Continuing the example with 7 sent: packetDuplicates is 2, lossCount 1-2 is
        // clamped to 0, and totalLossPercent is (0+2)*100/7, about 28.57.
        packetDuplicates = Math.abs(packetClientSendCount - packetNumbers.size());
        lossCount -= packetDuplicates;
        if (lossCount < 0)
            lossCount = 0;

        result.lostCount = lossCount;
        result.maxBurst = maxBurst;
        result.minBurst = minBurst;
        result.totalLossPercent = ((lossCount + packetDuplicates) * 100.0) / packetClientSendCount;

        return result;
    }

    /**
     * Download packet loss in percent, or null if nothing was received or the value is over 100
     */
    public static Double getPacketLossDL() {

        // Example: the server reports 100 sent and 90 replies arrived, giving |100-90|*100/100 =
        // 10.0. Taking the absolute value means surplus replies count the same as losses.
        if (packetClientReceivedCount == 0) return null;

        double ll = ((Math.abs(packetServerSendCount - packetClientReceivedCount)) * 100.0)/packetServerSendCount;
        if (ll > 100) return null;
        return ll;
    }

    /**
     * Upload packet loss in percent, or null if nothing was received or the value is over 100
     */
    public static Double getPacketLossUL() {

        // Needs at least one reply, because the server's received count arrives only inside
        // replies. Example: 250 sent and the server reports 240 received, giving 4.0.
        if (packetClientReceivedCount == 0) return null;

        double ll = (Math.abs((packetClientSendCount - packetServerReceivedCount)) * 100.0)/packetClientSendCount;
        if (ll > 100) return null;
        return ll;
    }

    /**
     * Preparing packet loss to start test.
     * @param testServer Server Url
     * @param countPackets Number of packets to be sent
     * @param testServerPort Test server port.
     */
    public static void startTest(Context context, String testServer, Integer countPackets, Integer testServerPort) {
        // packetNumbers and testServerUrl are reset before the skip-host check, so a skipped run
        // makes getPacketLoss return null instead of reading the previous run.
        packetNumbers.clear();
        maxPacketsCount = countPackets;
        testServerUrl = testServer;

        if (testServerUrl.contains(cloudFlareServerUrl))
            return;

        port = testServerPort;
        testUUID = UUID.randomUUID().toString();
        packetClientReceivedCount = 0;
        packetServerReceivedCount = 0;
        packetServerSendCount = 0;
        packetClientSendCount = 0;

        // Any previous run is torn down before new threads start; closing the socket unblocks a
        // receiver waiting in receive.
        if (socket != null)
            socket.close();

        if (senderThread != null)
            senderThread.interrupt();

        if (receiverThread != null)
            receiverThread.interrupt();

        try {
            // The socket binds to a free local port before the host is resolved. If resolution
            // fails, the error is logged and neither thread starts.
            socket = new DatagramSocket();
            serverAddress = InetAddress.getByName(testServerUrl);

            senderThread = new SenderThread();
            senderThread.start();
            receiverThread = new ReceiverThread();
            receiverThread.start();
        } catch (Exception e) {
            EDebug.l(e.toString());
        }
    }

    /**
     * Forced calling to stop packetLoss test
     */
    public static void stopTest() {
        if (senderThread != null) {
            senderThread.interrupt();
            senderThread = null;
        }
        if (receiverThread != null) {
            receiverThread.interrupt();
            receiverThread = null;
        }
        // Closing the socket makes a blocked receive throw, after which the receiver sees its
        // interrupt flag and exits.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sending Udp packages runnable
     * Stopped only after sending all packets to test server {@link PacketLossTest#maxPacketsCount} or {@link PacketLossTest#stopTest()}
     */
    public static class SenderThread extends Thread {
        private SenderThread() {
        }

        @Override
        public void run() {
            // Sends packets numbered from 0 up to maxPacketsCount-1 and checks for interruption
            // once per packet. A failed send still advances i, so that number is never sent and
            // packetClientSendCount is not incremented.
            int i = 0;
            while (i < maxPacketsCount) {
                if (isInterrupted()) {
                    return;
                }

                // converting data to bytes
                String m = "SCv1|" + testUUID + "|" + String.format("%03d", i);

                // Payload is SCv1|<uuid>|<number>, with the number zero-padded to three digits, so
                // 7 becomes 007 and values of 1000 and up take more digits. getBytes uses the
                // platform default charset.
                byte[] message = m.getBytes();

                // preparing UDP package
                DatagramPacket datagramPacket = new DatagramPacket(message, message.length, serverAddress, port);

                try {
                    // sending UDP package
                    socket.send(datagramPacket);
                    packetClientSendCount++;
                    // interval 50ms
                    CommonUtils.sleep(50);
                } catch (Exception e) {
                    EDebug.l(e);
                }
                i++;
            }
        }
    }

    /**
     * Receiving Udp packages runnable
     * Runs until interrupted, see {@link PacketLossTest#stopTest()}
     */
    public static class ReceiverThread extends Thread {
        private ReceiverThread() {
        }

        @Override
        public void run() {


            // Loops until interrupted. An exception from a closed socket or a malformed reply is
            // logged, and the loop goes back to the interrupt check.
            while (true) {
                if (isInterrupted()) {
                    return;
                }
                // Datagrams longer than this 2 KiB buffer are truncated to it.
                byte[] message = new byte[1024*2];
                DatagramPacket datagramPacket = new DatagramPacket(message, message.length);

                try {
                    socket.receive(datagramPacket);

                    // Reply fields are split on |: index 2 is the echoed packet number, 3 the
                    // server's received count and 4 its sent count. A short or non-numeric reply
                    // throws partway through and is logged, and packetClientReceivedCount
                    // increases only after all three fields parse.
                    String rs = new String(message, 0, datagramPacket.getLength());
                    String[] arrayOfString = rs.split("\\|");
                    packetServerReceivedCount = Integer.parseInt(arrayOfString[3]);
                    packetServerSendCount = Integer.parseInt(arrayOfString[4]);
                    packetNumbers.add(Integer.parseInt(arrayOfString[2]));
                    packetClientReceivedCount++;
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        }
    }
}
