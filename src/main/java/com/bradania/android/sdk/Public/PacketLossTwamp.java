/*
 * Measures UDP packet loss, round-trip time, jitter and reordering against a host that sends back
 * replies carrying each packet's timestamp. A sender thread and a listener thread share one
 * DatagramSocket and the counters and lists declared in runTest. The calling thread sleeps for the
 * whole test window and then reads those values to build a pipe-delimited result string. The same
 * figures are also stored in the static lastResult.
 */
package com.bradania.android.sdk.Public;

import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.speedtest.worker.UploadWorkerThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class PacketLossTwamp {

    /**
     * Cleared at the start of each run and set only when at least one valid reply was counted, so
     * it stays null after an "|ERROR" result.
     */
    public static Result lastResult = null;

    /**
     * Parses '|'-separated key=value tokens and ignores unknown keys, so
     * "packetCount=20|interval=100" keeps the default host and port and runs 20 packets 100 ms
     * apart; any parse failure, such as a non-numeric port, yields "|ERROR".
     */
    public static String runTest(String args) {
        try {
            String hostIp = "";
            int port = 2112;
            int packetCount = 10;
            long interval = 50;
            // Pattern.quote is required because an unquoted "|" is an empty regex alternation and
            // would split the text between every character.
            for (String arg : args.split(Pattern.quote("|"))) {
                if (arg.startsWith("host=")) {
                    hostIp = arg.substring("host=".length());
                } else if (arg.startsWith("port=")) {
                    port = Integer.parseInt(arg.substring("port=".length()));
                } else if (arg.startsWith("packetCount=")) {
                    packetCount = Integer.parseInt(arg.substring("packetCount=".length()));
                } else if (arg.startsWith("interval=")) {
                    interval = Long.parseLong(arg.substring("interval=".length()));
                }
            }
            return runTest(hostIp, packetCount, port, interval, 44);
        } catch (Exception ignored) {
            return "|ERROR";
        }
    }

    /**
     * Blocks the caller for packetCount × interval + 1000 ms; if the host lookup or socket
     * creation fails it returns the empty string.
     */
    public static String runTest(String hostIp, final Integer packetCount, final Integer port,
                                 final Long interval, final int payloadSize) {
        String resultString = "";
        DatagramSocket clientSocket;
        try {
            lastResult = null;
            final long startTime = System.currentTimeMillis();
            // Integer × Long unboxes to long arithmetic; with the defaults, 10 × 50 + 1000 gives a
            // 1500 ms window for sending and listening.
            final long maxTestDuration = (packetCount * interval) + 1000;

            final AtomicInteger packetSend = new AtomicInteger();
            final AtomicInteger packetReceived = new AtomicInteger();
            final List<Integer> sequenceNumbers = new ArrayList<>();
            final List<Long> pings = new ArrayList<>();

            InetAddress serverAddress = InetAddress.getByName(hostIp);
            clientSocket = new DatagramSocket();

            // Each packet is "TWAMPv1|seq|sendMillis|padding" with seq zero-padded, e.g. i=7 gives
            // "007"; the listener reads fields 1 and 2 back. A failed send is logged, is not
            // counted in packetSend and skips that packet's sleep.
            new Thread(() -> {
                for (int i = 0; i < packetCount; i++) {
                    byte[] sendData = ("TWAMPv1|" + String.format("%03d", i) + "|"
                            + System.currentTimeMillis() + "|"
                            + UploadWorkerThread.generateRandomPayload(payloadSize - 26)).getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddress, port);
                    try {
                        clientSocket.send(sendPacket);
                        packetSend.getAndIncrement();
                        CommonUtils.sleep(interval);
                    } catch (Exception e) {
                        EDebug.l(e);
                    }

                }
            }).start();

            // Keeps receiving until the window expires; a reply's RTT is the current time minus
            // its field 2, and malformed replies are dropped by the inner catch without being
            // counted.
            Thread pingListener = new Thread(() -> {
                try {
                    while ((System.currentTimeMillis() - startTime) < maxTestDuration) {
                        byte[] receiveData = new byte[2048];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        try {
                            clientSocket.receive(receivePacket);
                            String data = new String(receiveData, 0, receivePacket.getLength());
                            String[] splitData = data.split("\\|");
                            long finish = System.currentTimeMillis();
                            long start = Long.parseLong(splitData[2]);
                            long ping = finish - start;
                            // Only RTTs from 1 to 9999 ms count as received, so a 0 ms reply
                            // counts as lost.
                            if (ping > 0 && ping < 10000) {
                                packetReceived.getAndIncrement();
                                sequenceNumbers.add(Integer.parseInt(splitData[1]));
                                pings.add(ping);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            });
            pingListener.start();

            // The results are read after a fixed sleep and the two threads are not joined.
            Thread.sleep(maxTestDuration);
            if (packetReceived.get() <= 0) {
                resultString += "|ERROR";
            } else {
                resultString += "|PacketsSend=" + packetSend.get();
                // Loss % = |sent − received| × 100 / sent, so 10 sent and 8 received gives 20.0;
                // the abs and the 100 cap bound the value when duplicate replies push received
                // above sent.
                double PacketLoss = Math.abs(Math.abs(packetSend.get() - packetReceived.get()) * 100 / (double)packetSend.get());
                PacketLoss = Math.min(PacketLoss, 100.);
                resultString += "|PacketLoss=" + PacketLoss;
                int PacketLossCount = Math.abs(packetSend.get() - packetReceived.get());
                resultString += "|PacketLossCount=" + PacketLossCount;
                // RTTs are joined with a trailing colon, e.g. "23:25:24:".
                String pingString = "";
                for (Long ping: pings) {
                    pingString += ping + ":";
                }
                resultString += "|RTT=" + pingString;
                // Jitter is the integer mean of absolute differences between consecutive RTTs, so
                // 20, 30, 25 gives (10 + 5) / 2 = 7; prevPing starts at -1 so the first sample
                // only seeds it.
                long prevPing = -1;
                long devi = 0;
                int decount = 0;
                for (Long ping: pings) {
                    if (prevPing > 0) {
                        devi += Math.abs(ping - prevPing);
                        decount ++;
                    }
                    prevPing = ping;
                }

                int Jitter = decount > 0 ? (int)((devi/decount)*1.0) : 0;
                resultString += "|Jitter=" + Jitter;

                // currentNumber is the next expected sequence and countRow the current run length;
                // a mismatch counts a break, records runs longer than 1 as MinSequential and
                // restarts at the received number. For example, 0,1,3,4,2 gives 2 breaks, min 2
                // and max 2.
                int currentNumber = 0;
                int OutOfOrderCount = 0;
                int countRow = 0;
                int MinSequentialPackets = 0;
                int MaxSequentialPackets = 0;
                for (int sq: sequenceNumbers) {
                    if (sq == currentNumber) {
                        countRow ++;
                    } else {
                        OutOfOrderCount ++;
                        if (countRow > 1) {
                            if (MinSequentialPackets == 0) {
                                MinSequentialPackets = countRow;
                            } else {
                                MinSequentialPackets = Math.min(countRow, MinSequentialPackets);
                            }
                        }
                        currentNumber = sq;
                        countRow = 1;
                    }
                    currentNumber ++;
                    MaxSequentialPackets = Math.max(countRow, MaxSequentialPackets);
                }
                // The last run is recorded here because the loop records a run only when a break
                // occurs.
                if (countRow > 1) {
                    if (MinSequentialPackets == 0) {
                        MinSequentialPackets = countRow;
                    } else {
                        MinSequentialPackets = Math.min(countRow, MinSequentialPackets);
                    }
                }
                // Lost packets also break the sequence, so they are not counted as reordered
                int OutOfOrderPackets = OutOfOrderCount - PacketLossCount;
                if (OutOfOrderPackets < 0) {
                    OutOfOrderPackets = 0;
                }
                resultString += "|OutOfOrderCount=" + OutOfOrderPackets;
                resultString += "|MinSequential=" + MinSequentialPackets;
                resultString += "|MaxSequential=" + MaxSequentialPackets;

                // pings is non-empty here because each counted reply adds one RTT and
                // packetReceived was above 0.
                long min = pings.get(0);
                long max = pings.get(0);
                long sum = 0;
                for (Long v: pings) {
                    sum = sum + v;
                    if (v < min) {
                        min = v;
                    }
                    if (v > max) {
                        max = v;
                    }
                }
                double avg = sum / (pings.size() * 1.0);

                resultString += "|min=" + min;
                resultString += "|max=" + max;
                resultString += "|avg=" + CommonUtils.formatDecimal2(avg);
                // Discard % = (reordered + lost) × 100 / sent.
                double packetDiscard = ((OutOfOrderPackets + PacketLossCount) * 100d / packetSend.get());
                resultString += "|PacketDiscard=" + packetDiscard;

                lastResult = new Result();
                lastResult.jitter = Jitter;
                lastResult.packetLoss = PacketLoss;
                lastResult.packetDiscard = packetDiscard;
                // Stores the raw break count from before losses are subtracted, unlike the
                // OutOfOrderCount value in the string.
                lastResult.outOfOrder = OutOfOrderCount;
                // The minimum RTT, truncated to int.
                lastResult.ping = (int)min;
                lastResult.pingSamples = new ArrayList<>();
                lastResult.pingSamples.addAll(pings);
            }
        } catch (Exception e) {
            // Returns whatever string was built up to the failure point, which is empty if the
            // failure happened before the result was assembled.
            EDebug.l(e.toString());
            return resultString;
        }
        try {
            clientSocket.close();
        } catch (Exception e) {
            EDebug.l(e.toString());
        }

        return resultString;
    }

    /**
     * A numeric copy of the last successful run; pingSamples is a separate list from the worker's
     * pings.
     */
    public static class Result {
        public double packetLoss;
        public double packetDiscard;
        public List<Long> pingSamples;
        public int ping;
        public int jitter;
        public int outOfOrder;
    }

}
