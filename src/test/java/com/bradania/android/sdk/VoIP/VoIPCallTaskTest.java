/*
 * Runs one VoIPCallTask call against two loopback UDP sockets, one for SIP and one for RTP, each
 * answered by serve: INVITE gets Trying, Ringing and OK, BYE gets OK, the finish command gets a
 * canned result, and anything else is echoed. The call lasts 1200 ms, longer than the 1000 ms SIP
 * timeout, and must still finish as OK.
 */
package com.bradania.android.sdk.VoIP;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bradania.android.sdk.Public.VoIPCallTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class VoIPCallTaskTest {

    /** Answers each datagram on the socket until it closes; INVITE and BYE get the SIP replies. */
    private static void serve(DatagramSocket socket) {
        new Thread(() -> {
            // Datagrams longer than 1024 bytes are cut to this size, and the echo returns only
            // what was kept.
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    String text = new String(in.getData(), 0, in.getLength());
                    String[] replies;
                    if (text.startsWith("INVITE")) {
                        replies = new String[]{"SIP/2.0 100 Trying", "SIP/2.0 180 Ringing", "SIP/2.0 200 OK"};
                    } else if (text.startsWith("BYE")) {
                        replies = new String[]{"SIP/2.0 200 OK"};
                    } else if (text.startsWith("VOIP_TEST_FINISHED")) {
                        replies = new String[]{"VOIP_RESULT|{\"receivedPackets\":60,\"numPackets\":60,\"MOS\":4.39}|"};
                    } else {
                        // RTP and the start command are echoed back
                        socket.send(new DatagramPacket(in.getData(), in.getLength(), in.getSocketAddress()));
                        continue;
                    }
                    for (String reply : replies) {
                        byte[] out = reply.getBytes();
                        socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            }
        }).start();
    }

    @Test
    public void callLongerThanTheSipTimeoutCompletesAsOk() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick free ports; closing the sockets at the end of the try makes
        // receive throw and isClosed turn true, which ends both serve threads.
        try (DatagramSocket sip = new DatagramSocket(0, loopback); DatagramSocket rtp = new DatagramSocket(0, loopback)) {
            serve(sip);
            serve(rtp);

            Bundle b = new Bundle();
            b.putString("server_address", "127.0.0.1");
            b.putString("port_sip", "" + sip.getLocalPort());
            b.putString("port_rtp", "" + rtp.getLocalPort());
            // All values travel as strings; the RTP timeout of 4000 ms is above the 1200 ms call,
            // so only the SIP timeout is shorter than the call.
            b.putString("sip_timeout_ms", "1000");
            b.putString("rtp_timeout_ms", "4000");
            b.putString("count", "1");
            b.putString("call_duration_ms", "1200");
            VoIPCallTaskResult result = new VoIPCallTask(b).execute(null);

            String text = result.toString();
            // The result's text is the failure message, so a failed run shows which fields
            // differed.
            assertTrue(text, text.contains("completionSuccess=1") && text.contains("resultState=OK"));
        }
    }
}
