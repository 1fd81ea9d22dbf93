/*
 * Measures network latency in two ways: by running the system ping binary and parsing its text
 * output, or by timing TCP connects to port 80. runPingCommand starts the ping process, waits for
 * it up to the timeout, then scans each output line for per-reply times, sequence numbers, the
 * packet summary and the min/avg/max/mdev line, filling a PingResult. pingWithRetry falls back to
 * pingRepeatedly, which calls measureLatency once per attempt, when the ping minimum is missing or
 * slow; pingMinLatency exposes only the ping minimum.
 */
package com.bradania.android.sdk.diagnostics;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PingResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

    public static int pingMinLatency(
            final String hostName,
            int pingCount,
            int timeout,
            double interval
    )
    {
        // The float minimum is truncated to whole milliseconds, so 12.9 ms becomes 12.
        PingResult res = runPingCommand(hostName, pingCount, timeout, interval);
        return (int) res.min;
    }

    /**
     * Measures the TCP connect time to port 80 the given number of times.
     * min is -1 when no attempt succeeded.
     */
    public static PingResult pingRepeatedly(String url, Integer times) {
        // 10000 is a sentinel above any connect time measureLatency can return with its 2000 ms
        // timeout; if no attempt succeeds it stays and is turned into -1.
        long min = 10000;
        ArrayList<Float> pingTimes = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            Long currPing = measureLatency(url);
            // Failed attempts still enter the array as -1.0, so its length equals times, but they
            // are kept out of min.
            pingTimes.add((float) currPing);
            if (currPing < min && currPing != -1) {
                min = currPing;
            }
        }
        PingResult pingResult = new PingResult();
        pingResult.array = pingTimes;
        pingResult.min = min;
        if(min == 10000) {
            pingResult.min = -1;
        }
        return pingResult;
    }

    /**
     * Returns -1 in case of exception
     * Result is in milliseconds
     */
    public static Long measureLatency(String url) {
        // Port 80 with a 2000 ms connect timeout; the host is resolved when the address is built,
        // before timing starts, so only the connect itself is measured in wall-clock milliseconds.
        Long ping = -1L;
        int port = 80;
        int timeout = 2000;

        try {

            InetSocketAddress socketAddress = new InetSocketAddress(url, port);
            Socket socket = new Socket();
            Long timeBefore = System.currentTimeMillis();
            try {

                socket.connect(socketAddress, timeout);
                Long timeAfter = System.currentTimeMillis();
                ping = (timeAfter - timeBefore);

            } catch (Throwable e) {
                // The socket is closed on failure as well, before the error reaches the outer
                // catch, which returns -1.
                socket.close();
                throw e;
            }
            socket.close();
        } catch (Exception e) {
            return ping;
        }
        return ping;
    }

    public static PingResult pingWithRetry(String url, int pingCount, int timeout, double interval) {
        PingResult result = runPingCommand(url, pingCount, timeout, interval);
        // A missing or above-2000 ms minimum triggers the TCP measurement with the same count,
        // whose result replaces the ping result entirely.
        if(result.min == -1 || result.min > 2000) {
            return  pingRepeatedly(url, pingCount);
        }
        return result;
    }

    private static PingResult runPingCommand(
            final String hostname,
            int count,
            int timeout,
            double interval
    ) {
        try {
            // -c sets the number of probes, -i the interval in seconds and -w a deadline in
            // seconds; timeout is in seconds here, as the wait below multiplies it by 1000.
            String cmd = "ping -c " + count + " -i " + interval + " -w " + timeout + " " + hostname;
            Process process = Runtime.getRuntime().exec(cmd);
            long timeoutCounter = System.currentTimeMillis() + timeout * 1000;
            // Polls every 10 ms until the process exits or the deadline passes; output is read
            // afterwards whether or not it finished.
            while (System.currentTimeMillis() < timeoutCounter) {
                try {
                    EDebug.l("! PingUtils:ping():process exit value -> " + process.exitValue());
                    break;
                } catch (Throwable e) {
                    // This one has yet to finish since asking for the exit code throws.
                }
                CommonUtils.sleep(10L);
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String outputLine;
            PingResult pingResult = new PingResult();
            // Matches four slash-separated numbers, e.g. "= 10.1/12.3/15.0/1.2 ms" gives min 10.1,
            // avg 12.3, max 15.0, mdev 1.2.
            Pattern p = Pattern.compile("([0-9\\.]+)\\/([0-9\\.]+)\\/([0-9\\.]+)\\/([0-9\\.]+)");

            List<Integer> icmpSequence = new ArrayList<>();

            int outOfSequenceCount;

            while ((outputLine = bufferedReader.readLine()) != null) {
                EDebug.l("PingUtils:ping():line -> " + outputLine);

                try {

                    if (outputLine.contains("time=")) {
                        // Takes the text between "time=" and the next "ms"; "time=23.4 ms" adds
                        // 23.4 to the array.
                        int timeIndex = outputLine.indexOf("time=") + 5;
                        int msIndex = outputLine.indexOf("ms", timeIndex);
                        String pingInMs = outputLine.substring(timeIndex, msIndex).trim();
                        pingResult.array.add(Float.valueOf(pingInMs));
                    }

                    if (outputLine.contains("icmp_seq=")) {
                        int indexOfSequenceEnd = outputLine.indexOf("icmp_seq=") + 9;
                        String sequence = outputLine.substring(indexOfSequenceEnd);
                        // The sequence number runs up to the next space, so "icmp_seq=3 ttl=64"
                        // records 3; a line with nothing after the number throws and is only
                        // logged.
                        sequence = sequence.substring(0, sequence.indexOf(" "));
                        icmpSequence.add(Integer.parseInt(sequence));
                    }

                } catch (Exception ex) {
                    EDebug.l(ex);
                }

                // example: 5 packets transmitted, 5 received, 0% packet loss, time 3999ms
                try {
                    if (outputLine.contains("packets transmitted") && outputLine.contains("received")) {
                        int indexOfPattern = outputLine.indexOf("packets transmitted");
                        // The transmitted count is the text before "packets transmitted", 5 in the
                        // example line.
                        pingResult.packetsTransmitted = Integer.parseInt(outputLine.substring(0, indexOfPattern).trim());
                    }
                } catch (Exception ex) {
                    EDebug.l(ex);
                }

                try {
                    if (outputLine.contains("packets transmitted") && outputLine.contains("received")) {
                        int indexOfPattern = outputLine.indexOf("packets transmitted,");
                        // skip past "packets transmitted," (20 characters)
                        int subStringLength = indexOfPattern + 20;
                        int indexOfFinal = outputLine.indexOf("received", indexOfPattern);
                        // For the example line the text from index 22 up to "received" is " 5 ",
                        // parsed as 5.
                        pingResult.packetsReceived = Integer.parseInt(outputLine.substring(subStringLength, indexOfFinal).trim());
                    }
                } catch (Exception ex) {
                    EDebug.l(ex);
                }

                // Recomputed after every line, so only the pass after the last line counts. Each
                // break in the sequence counts once and resyncs: 1,2,4,5 gives one break.
                int expected = 1;
                outOfSequenceCount = 0;
                for (Integer sequence : icmpSequence) {
                    if (sequence != expected) {
                        outOfSequenceCount = outOfSequenceCount + 1;
                        expected = sequence;
                    }
                    expected = expected + 1;
                }

                // Caps the transmitted count at the requested count.
                if (pingResult.packetsTransmitted > count) {
                    pingResult.packetsTransmitted = count;
                }

                // Gaps caused by lost replies are subtracted: with 1,2,4,5, 5 sent and 4 received,
                // 1 - 1 = 0, and negatives clamp to 0.
                outOfSequenceCount = outOfSequenceCount - Math.abs(pingResult.packetsTransmitted - pingResult.packetsReceived);
                pingResult.packetsOutOfOrder = outOfSequenceCount < 0 ? 0 : outOfSequenceCount;

                if (outputLine.contains("min/avg/max/mdev")) {
                    Matcher m = p.matcher(outputLine);
                    if (m.find()) {
                        if (m.group(1) != null) {
                            pingResult.min = Float.parseFloat(m.group(1));
                        }
                        if (m.group(2) != null) {
                            pingResult.avg = Float.parseFloat(m.group(2));
                        }
                        if (m.group(3) != null) {
                            pingResult.max = Float.parseFloat(m.group(3));
                        }
                        if (m.group(4) != null) {
                            pingResult.mdev = Float.parseFloat(m.group(4));
                        }
                    }
                }
            }

            bufferedReader.close();
            return pingResult;
        } catch (Exception exception) {
            EDebug.l(exception);
        }

        // Any failure starting the process or reading its output returns a fresh PingResult with
        // its default fields.
        return new PingResult();
    }

}
