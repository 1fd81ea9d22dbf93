/*
 * Runs the packet-loss probe against a loopback UDP echo thread that drops two of ten packets. It
 * then checks the loss, order and run figures in both the returned text and lastResult. The test
 * and the echo thread share only the socket. The finally block closes that socket, which also ends
 * a receive that is still waiting.
 */
package com.bradania.android.sdk.Public;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class PacketLossTwampTest {

    @Test
    public void lossAndOrderComeFromTheEchoedSequence() throws Exception {
        DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        echo.setSoTimeout(3000);
        Thread server = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                // The echo handles exactly ten packets, one for each packet the probe is told to
                // send. The 3 s socket timeout ends the loop if fewer arrive.
                for (int i = 0; i < 10; i++) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    // The sequence is the second pipe-separated field of the payload, compared as
                    // three-digit text.
                    String seq = new String(p.getData(), 0, p.getLength()).split("\\|")[1];
                    // packets 3 and 7 are dropped; the others come back after 5 ms
                    if (seq.equals("003") || seq.equals("007")) continue;
                    Thread.sleep(5);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            String result = PacketLossTwamp.runTest("TWAMP|host=127.0.0.1|port=" + echo.getLocalPort() + "|packetCount=10|interval=30");
            // Two lost out of ten gives 2 / 10 = 20.0 percent.
            assertTrue(result, result.contains("|PacketsSend=10|PacketLoss=20.0|PacketLossCount=2|"));
            assertTrue(result, result.contains("|OutOfOrderCount=0|"));
            // The run from 4 to 6, between the drops at 3 and 7, is three packets long, and no run
            // is longer.
            assertTrue(result, result.contains("|MaxSequential=3|"));
            assertEquals(20.0, PacketLossTwamp.lastResult.packetLoss, 0.001);
            // Only the eight echoed packets leave a round-trip sample.
            assertEquals(8, PacketLossTwamp.lastResult.pingSamples.size());
        } finally {
            echo.close();
            server.join(3000);
        }
    }
}
