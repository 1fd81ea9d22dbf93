/*
 * Runs a two-way VoIP quality test against a server. runTest opens a stream socket and an RTT
 * socket and starts an RTT probe thread on port - 1. It then sends a VOIP_TEST_START command and
 * streams random-payload RTP packets through UdpStreamSender, recording each echoed RTP packet
 * with its arrival time. Afterwards it averages the RTT samples, sends VOIP_TEST_FINISHED,
 * computes the downlink result with QualityCalculator, and waits for the server's VOIP_RESULT,
 * which handleCommandResponse parses as the uplink result. resultReceived is shared by the wait
 * loop, the RTT thread and the response handler.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PayloadType;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VoipStreamTester {
    /**
     * Maps "DL" and, once the server replies, "UL" to converted RtpQoSResult values.
     */
    private HashMap<String, Object> results;
    /**
     * Replaced at the start of each runTest and appended to by the RTT thread, one value in
     * milliseconds per answered probe.
     */
    private List<Float> rttSamples;
    /**
     * Set by handleCommandResponse; it ends both the final wait in runTest and the RTT loop.
     */
    private boolean resultReceived;

    private Gson gson;

    public VoipStreamTester() {
        resultReceived = false;
        gson = new GsonBuilder().setPrettyPrinting().create();
        results = new HashMap<>();
    }

    /**
     * initialSeq is passed to calculateQoS as the first expected sequence. callDuration sets the
     * packet count, and testDuration bounds the stream, the RTT probing and the final wait.
     */
    public void runTest(InetAddress address, int port, Integer localPort, PayloadType payload, long initialSeq, int ssrc, long callDuration, long testDuration) throws SocketException {
        Map<Integer, ReceivedPacket> receivedPacketMap = new HashMap<>();
        rttSamples = new ArrayList<>();

        final DatagramSocket sockStream = new DatagramSocket();
        final DatagramSocket sockRtt = new DatagramSocket();

        long startTime = System.currentTimeMillis();
        final int sampleRate = payload.getSampleRate();
        final float bitsPerSample = payload.getBitsPerSample();
        final long delay = payload.getDelayMs();

        resultReceived = false;

        // Integer division needs a delay between 1 and 1000 ms, since 1000 / delay of zero throws.
        // Example: 8000 Hz at 20 ms gives 8000 / 50 = 160 samples.
        final long samplesPerPacket = sampleRate / (1000 / delay);
        final Random random = new Random();
        final RtpPacket rtpPacket = new RtpPacket(payload, 0, new long[]{}, (int) initialSeq, 0L, ssrc);

        // For example, a 10000 ms call at 20 ms per packet is 500 packets.
        final int packetCount = (int)(callDuration / delay);
        final StreamSender.SenderConfig senderConfig = new StreamSender.SenderConfig(sockStream, address, port, packetCount, delay, testDuration, TimeUnit.MILLISECONDS);
        senderConfig.setLocalPort(localPort);
        // This is a per-packet increment of samplesPerPacket, and packet n carries n times it as
        // its timestamp.
        final int timestamp = (int) samplesPerPacket;
        // At 160 samples and 8 bits per sample, the payload is 160 bytes.
        final int payloadSize = (int) (samplesPerPacket * (bitsPerSample / 8f));

        StreamSender.PacketHandler handler = new StreamSender.PacketHandler() {
            @Override
            public boolean writePacket(DataOutputStream dos, int seq, byte[] payload) throws IOException {
                // seq is the sender's count from 0, not the RTP sequence number. Packet 0 keeps
                // the constructor's timestamp of 0 and carries the marker bit.
                if (seq > 0) {
                    rtpPacket.setPayloadType(1);
                    rtpPacket.setTimestamp((long) timestamp * seq);
                    rtpPacket.setMarker(false);
                } else {
                    rtpPacket.setMarker(true);
                }
                byte[] buf = new byte[payloadSize];
                random.nextBytes(buf);
                rtpPacket.setPayload(buf);
                dos.write(rtpPacket.toBytes());
                return true;
            }

            @Override
            public boolean handleReceived(DatagramPacket datagramPacket) {
                // The arrival time is taken before any parsing, so parse cost does not count as
                // network delay.
                long nowInNanos = System.nanoTime();
                byte[] data = datagramPacket.getData();
                String dataStr = new String(data);

                // Command replies are detected by substring over the whole 1024-byte buffer.
                // Anything else is parsed as RTP.
                if (dataStr.contains("VOIP_TEST_START") || dataStr.contains("VOIP_RESULT")) {
                    handleCommandResponse(dataStr);
                } else {
                    try {
                        final RtpPacket rtpPacket = new RtpPacket(data);
                        // A repeated sequence number overwrites the earlier entry. Returning true
                        // is what raises the sender's receivedCount.
                        receivedPacketMap.put(rtpPacket.getSequenceNumber(), new ReceivedPacket(rtpPacket, nowInNanos));
                        return true;
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
                return false;
            }
        };

        // -1 is kept when no RTT sample arrives, which makes calculateQoS leave the MOS null.
        float rttAvg = -1;
        try {
            final UdpStreamSender sender = new UdpStreamSender(senderConfig, handler);
            JSONObject params = new JSONObject();
            params.put("payloadType", payload.getValue());
            params.put("ssrc", ssrc);
            params.put("delayMs", delay);
            params.put("sampleRate", sampleRate);
            params.put("bitsPerSample", bitsPerSample);
            params.put("timeoutMs", testDuration);
            params.put("callDuration", callDuration);

            final String startCmd = "VOIP_TEST_START|" + params.toString() + "|";
            final String finishCmd = "VOIP_TEST_FINISHED|" + ssrc + "|";

            // The RTT probe and the start command go out before streaming, so the server knows the
            // stream parameters first.
            startRttWorker(sockRtt, address, port, testDuration);
            sender.sendRequest(startCmd);

            try {
                sender.sendStream();
            } catch (Exception ex) {
                EDebug.l(ex);
            }

            if (rttSamples != null && !rttSamples.isEmpty()) {
                float rttTotal = 0;
                for (float sample : rttSamples) {
                    rttTotal += sample;
                }
                rttAvg = rttTotal / rttSamples.size();
            }
            // With ssrc 42 and no samples, the message reads VOIP_TEST_FINISHED|42|-1.0|.
            sender.sendRequest(finishCmd + rttAvg + "|");

        } catch (Exception ex) {
            EDebug.l(ex);
        }

        // packetCount is the expected total, so packets never received count as loss.
        RtpQoSResult dlResult = QualityCalculator.calculateQoS(receivedPacketMap, initialSeq, sampleRate, packetCount, rttAvg);
        EDebug.l("Incoming (DL) voice stream: " + dlResult);
        results.put("DL", dlResult.toRtpResult());

        long timeoutTime = startTime + testDuration;

        // Polls every 100 ms until the UL result arrives or testDuration has passed since the
        // start; an interrupt also ends the wait.
        while (true) {
            try {
                if (System.currentTimeMillis() >= timeoutTime || resultReceived) {
                    break;
                }
                Thread.sleep(100);
            } catch (Exception e) {
                break;
            }
        }

        // Closing the sockets ends the sender's receiver thread and unblocks any pending RTT
        // receive.
        if (senderConfig.socket != null) {
            senderConfig.socket.close();
        }
        sockRtt.close();
    }

    private void startRttWorker(DatagramSocket socket, InetAddress address, int port, long duration) {
        Thread rttSender = new Thread(new Runnable() {
            @Override
            public void run() {
                String rttAuth = UUID.randomUUID().toString();
                // RTT probes go to the port just below the stream port.
                int rttPort = port - 1;

                long curTime = System.currentTimeMillis();
                try {
                    long endTime = curTime + duration;
                    long loopTime = 0;
                    int rttCounter = 0;

                    while (!resultReceived && System.currentTimeMillis() < endTime) {
                        // loopTime starts at 0, so the first probe goes at once and later ones
                        // about every second, checked every 50 ms.
                        if (System.currentTimeMillis() - loopTime >= 1000) {
                            rttCounter++;

                            final String packet = "VOIP_RTT|" + rttAuth + "|" + rttCounter + "|" + System.nanoTime();
                            byte[] datagramPacketData = new byte[1024];
                            byte[] data = packet.getBytes();
                            System.arraycopy(data, 0, datagramPacketData, 0, data.length);

                            DatagramPacket dgram;
                            if (!socket.isConnected()) {
                                dgram = new DatagramPacket(datagramPacketData, datagramPacketData.length, address, rttPort);
                            } else {
                                dgram = new DatagramPacket(datagramPacketData, datagramPacketData.length);
                            }
                            socket.send(dgram);

                            loopTime = System.currentTimeMillis();

                            try {
                                // the reply is read into the same buffer that was sent
                                DatagramPacket datagramPacketTmpRecv = new DatagramPacket(datagramPacketData, datagramPacketData.length);
                                // Blocks until a reply arrives, with no timeout set on this
                                // socket; closing it in runTest makes the call throw, which is
                                // logged.
                                socket.receive(datagramPacketTmpRecv);
                                long receiveTime = System.nanoTime();
                                String recvPacketStr = (new String(datagramPacketData)).trim();
                                if (recvPacketStr.contains("VOIP_RTT")) {
                                    try {
                                        String[] fields = recvPacketStr.split("\\|");
                                        long sent = Long.parseLong(fields[3]);
                                        long delay = Long.parseLong(fields[4]);

                                        // Field 3 echoes the sent nanoTime and field 4 is
                                        // subtracted as the server's delay. Sent 1.00 s, received
                                        // 1.05 s and a delay of 10 ms give an RTT of 40 ms.
                                        float diff = CommonUtils.roundFloat((receiveTime - sent - delay) / 1000f / 1000f, 2);

                                        EDebug.l("startRtcpWorker(): packet received -> VOIP_RTT:: r:" + receiveTime + " | s:" + sent + " | d:" + delay + " | rtt:" + diff);

                                        rttSamples.add(diff);
                                    } catch (Exception e) {
                                        EDebug.l(e);
                                    }
                                }
                            } catch (Exception ex) {
                                EDebug.l(ex);
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (Exception ex) {
                    EDebug.l(ex);
                }
            }
        });
        rttSender.start();
    }

    /**
     * Only a VOIP_RESULT reply is acted on. Its second |-separated field is parsed as JSON, and a
     * parse error leaves resultReceived false.
     */
    private void handleCommandResponse(String response) {
        try {
            response = response.trim();
            EDebug.l("receivedCmdResponse() -> " + response);
            if (response.contains("VOIP_RESULT")) {
                String[] responseArr = response.split("\\|");
                String jsonStr = responseArr[1];

                // Outgoing voice quality results
                RtpQoSResult ulResult = gson.fromJson(jsonStr, RtpQoSResult.class);
                EDebug.l("Outgoing (UL) voice stream: " + ulResult);
                results.put("UL", ulResult.toRtpResult());

                resultReceived = true;
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Returns the live map, holding "DL" after runTest and "UL" only if the server's result
     * arrived.
     */
    public HashMap<String, Object> getResults() {
        return results;
    }

    /**
     * Pairs an echoed RTP packet with its System.nanoTime arrival, which calculateQoS uses for
     * arrival gaps and ordering.
     */
    public static final class ReceivedPacket {
        RtpPacket packet;
        long receivedNs;

        public ReceivedPacket(RtpPacket packet, long receivedNs) {
            this.packet = packet;
            this.receivedNs = receivedNs;
        }

        @Override
        public String toString() {
            return "RtpControlData{" +
                    "receivedNs=" + receivedNs +
                    ", rtpPacket=" + packet +
                    '}';
        }
    }
}
