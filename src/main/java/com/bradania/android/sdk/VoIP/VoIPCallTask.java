/*
 * Runs a series of test calls against one server. Each call signals over SIP on UDP, measures RTP
 * streams through VoipStreamTester for a set duration, then hangs up. The constructor reads every
 * setting from a Bundle of strings, falling back to defaults. execute then calls performCall once
 * per attempt in turn, reporting progress to an optional listener and collecting one
 * VoIPCallResult per call. performCall runs the exchange on its own thread and waits on a latch;
 * that thread raises the success counters, which execute copies into the task result at the end.
 */
package com.bradania.android.sdk.VoIP;

import android.os.Bundle;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PayloadType;
import com.bradania.android.sdk.Public.RtpResult;
import com.bradania.android.sdk.Public.VoIPCallResult;
import com.bradania.android.sdk.Public.VoIPCallTaskResult;
import com.bradania.android.sdk.VoIP.Rtp.VoipStreamTester;
import com.bradania.android.sdk.VoIP.sip.SipDefaults;
import com.bradania.android.sdk.VoIP.sip.SipMessageBuilder;
import com.bradania.android.sdk.VoIP.sip.SipRequest;
import com.bradania.android.sdk.VoIP.sip.SipResponse;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VoIPCallTask {

    // Config
    private final String serverAddress;
    /**
     * UDP port for SIP messages, also written into the default Via header.
     */
    private final int sipPort;
    /**
     * Passed to the stream tester as both of its port arguments.
     */
    private final int rtpPort;
    /**
     * Bounds each SIP receive through the socket timeout (cast to int) and, added to rtpTimeoutMs,
     * the whole wait for one call.
     */
    private final long sipTimeoutMs;
    private final long rtpTimeoutMs;
    private final int callCount;
    private final long callDurationMs;
    private PayloadType payloadType;

    private final String to, from, via; // SIP header values for INVITE and BYE

    private int setupSuccessCount = 0; // incremented when OK follows ringing
    private int completionSuccessCount = 0; // incremented when BYE is answered with OK

    /**
     * Returns the result object even when an exception stops the run. In that case the counters
     * and call list stay unset, the listener gets neither the final progress of 100 nor
     * onComplete, and the exception is only logged.
     */
    public VoIPCallTaskResult execute(VoIPCallTaskListener listener) {
        VoIPCallTaskResult taskResult = new VoIPCallTaskResult();
        try {
            taskResult.setTaskCallAttemptCount(callCount);
            taskResult.setTaskCallDuration(callDurationMs);
            taskResult.setTaskRtpTimeout(rtpTimeoutMs);
            taskResult.setTaskSipTimeout(sipTimeoutMs);
            taskResult.setTaskPayloadType(payloadType);

            List<VoIPCallResult> taskCallResultList = new ArrayList<>();

            if (listener != null) listener.onProgress(0);

            // Calls run strictly one after another, because performCall blocks until its worker
            // finishes or its wait times out.
            for (int i = 0; i < callCount; i++) {
                VoIPCallResult callResult = new VoIPCallResult();
                callResult.setId(i);
                performCall(callResult);
                taskCallResultList.add(callResult);

                // Progress after each call as a whole percentage: with callCount 3 this gives 33,
                // 66 and 100. The 100 is held back here and sent only after the result is filled
                // in, just before onComplete.
                int progress = (int) (((i + 1f) / callCount) * 100);
                if (listener != null && progress < 100) listener.onProgress(progress);
            }

            taskResult.setCallCompletionSuccessCount(completionSuccessCount);
            taskResult.setCallSetupSuccessCount(setupSuccessCount);
            taskResult.setCallResultList(new ArrayList<>(taskCallResultList));
            if (listener != null) listener.onProgress(100);
            if (listener != null) listener.onComplete(taskResult);
        } catch (Exception e) {
            EDebug.l(e);
        }
        return taskResult;
    }

    /**
     * Each setting is read as a string and parsed, so a non-numeric value throws
     * NumberFormatException out of the constructor. Missing keys take the defaults shown.
     */
    public VoIPCallTask(Bundle b) {
        String p;
        if ((p = b.getString("server_address", null)) != null) this.serverAddress = p;
        else this.serverAddress = "203.0.113.10";

        if ((p = b.getString("port_sip", null)) != null) this.sipPort = Integer.parseInt(p);
        else this.sipPort = 50002;

        if ((p = b.getString("port_rtp", null)) != null) this.rtpPort = Integer.parseInt(p);
        else this.rtpPort = 50001;

        if ((p = b.getString("sip_timeout_ms", null)) != null) this.sipTimeoutMs = Long.parseLong(p);
        else this.sipTimeoutMs = 10 * 1000L;

        if ((p = b.getString("rtp_timeout_ms", null)) != null) this.rtpTimeoutMs = Long.parseLong(p);
        else this.rtpTimeoutMs = 10 * 1000L;

        if ((p = b.getString("count")) != null) this.callCount = Integer.parseInt(p);
        else this.callCount = 3;

        if ((p = b.getString("call_duration_ms")) != null) this.callDurationMs = Long.parseLong(p);
        else this.callDurationMs = 2 * 1000L;

        if ((p = b.getString("param_payload_type_value")) != null) this.payloadType = PayloadType.getByCodecValue(Integer.parseInt(p));
        else this.payloadType = PayloadType.getByCodecValue(SipDefaults.DEFAULT_PAYLOAD_CODEC);


        // Without explicit headers, To and From get a name from SipDefaults.randomString in the
        // form user <sip:user@home>.
        if ((p = b.getString("to")) != null) this.to = p;
        else {
            String user = "" + SipDefaults.randomString(5, 8);
            this.to = user + " <sip:" + user + "@home>";
        }

        if ((p = b.getString("from")) != null) this.from = p;
        else {
            String user = "" + SipDefaults.randomString(5, 8);
            this.from = user + " <sip:" + user + "@home>";
        }

        // The default Via ends in the SIP port, so sipPort must already be set at this point.
        if ((p = b.getString("via")) != null) this.via = p;
        else {
            String whatever = "random." + SipDefaults.randomString(5, 8);
            this.via = "SIP/2.0/UDP " + whatever + ".domain:" + sipPort;
        }
    }

    /**
     * Encodes with the platform default charset. A send failure is only logged, so the caller goes
     * on to wait for a reply, up to the socket timeout.
     */
    public void sendMessage(DatagramSocket socket, InetAddress inetAddress, int port, String data) {
        EDebug.l("VoIPCallTask::sendMessage -> " + data);

        int length;
        try {
            byte[] buffer = data.getBytes();
            length = buffer.length;
            socket.send(new DatagramPacket(buffer, length, inetAddress, port));
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Reads one datagram into a 1024-byte buffer, so a longer message is cut off. Returns null on
     * timeout or any other receive error.
     */
    public String receiveMessage(DatagramSocket datagramSocket) {
        try {
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            datagramSocket.receive(packet);
            // The string is built from the whole buffer, not just the received length, so trim
            // also strips the zero bytes that fill the unused rest.
            return new String(packet.getData()).trim();
        } catch (Exception e) {
            EDebug.l(e);
        }
        return null;
    }

    /**
     * Runs the SIP exchange on a worker thread. The socket timeout bounds each receive with
     * sipTimeoutMs, while the latch bounds the wait for the whole call, RTP test included, with
     * sipTimeoutMs plus rtpTimeoutMs.
     */
    public void performCall(VoIPCallResult callResult) throws InterruptedException {
        // Counted down in the worker's finally block, so the wait below ends as soon as the call
        // finishes, whether it succeeded or failed.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        new Thread(new Runnable() {

            @Override
            public void run() {
                DatagramSocket datagramSocket = null;
                try {
                    InetAddress address = InetAddress.getByName(serverAddress);

                    datagramSocket = new DatagramSocket();
                    // Each receive below gives up after sipTimeoutMs, and receiveMessage then
                    // returns null, which the status checks turn into an error.
                    datagramSocket.setSoTimeout((int) sipTimeoutMs);

                    long startTime = System.currentTimeMillis();
                    /** first, invite -> trying -> ringing */
                    SipRequest invite = SipMessageBuilder.createInvite(from, to, via);
                    sendMessage(datagramSocket, address, sipPort, invite.toMessage());

                    // Replies must arrive in the exact order TRYING, RINGING, OK. Any other status
                    // or a missing or unparsable reply throws and marks the call as ERROR.
                    SipResponse responseTrying = SipMessageBuilder.parseResponse(receiveMessage(datagramSocket));
                    EDebug.l("VoIPCallTask::SIP response #1: " + responseTrying);
                    if (responseTrying == null || !SipResponse.SipStatus.TRYING.equals(responseTrying.getStatus())) {
                        throw new Exception("responseTrying == null OR not Trying");
                    }

                    SipResponse responseRinging = SipMessageBuilder.parseResponse(receiveMessage(datagramSocket));
                    EDebug.l("VoIPCallTask::SIP response #2: " + responseRinging);
                    if (responseRinging == null || !SipResponse.SipStatus.RINGING.equals(responseRinging.getStatus())) {
                        throw new Exception("responseRinging == null OR not Ringing");
                    }
                    // if ringing was successful, call setup was successful too
                    callResult.setCallSetupTime(System.currentTimeMillis() - startTime);

                    // rtp call test with conversation-like call
                    SipResponse responseOkBeforeCall = SipMessageBuilder.parseResponse(receiveMessage(datagramSocket));
                    EDebug.l("VoIPCallTask::SIP response #3: " + responseOkBeforeCall);
                    if (responseOkBeforeCall == null || !SipResponse.SipStatus.OK.equals(responseOkBeforeCall.getStatus())) {
                        throw new Exception("responseOkBeforeCall == null OR not OkBeforeCall");
                    }
                    // Setup counts as successful only once the OK arrives, not at RINGING. The
                    // counter lives on the task and is read by execute after all calls.
                    ++setupSuccessCount;

                    /** rtp stuff comes -> test stuff */
                    HashMap<String, Object> rtpResults = runRtpTestOf(VoIPCallTask.this, callDurationMs, payloadType, serverAddress);
                    // fill the call result object with returned data
                    if (rtpResults.containsKey("DL")) callResult.setDownloadRtpResult((RtpResult) rtpResults.get("DL"));
                    if (rtpResults.containsKey("UL")) callResult.setUploadRtpResult((RtpResult) rtpResults.get("UL"));
                    // An RTP failure is only appended as a message, so the BYE exchange still runs
                    // and the call can still end in state OK.
                    if (rtpResults.containsKey("ERROR")) callResult.appendErrorMessages(rtpResults.get("ERROR") + "|");

                    /** after rtp done -> byebye -> ok */
                    SipRequest byeBye = SipMessageBuilder.createBye(from, to, via);
                    sendMessage(datagramSocket, address, sipPort, byeBye.toMessage());

                    SipResponse responseOkBeforeByebye = SipMessageBuilder.parseResponse(receiveMessage(datagramSocket));
                    EDebug.l("VoIPCallTask::SIP response #4: " + responseOkBeforeByebye);
                    if (responseOkBeforeByebye == null || !SipResponse.SipStatus.OK.equals(responseOkBeforeByebye.getStatus())) {
                        throw new Exception("responseOk == null OR not Ok");
                    }
                    // Completion needs the whole exchange up to the OK for BYE; only then is the
                    // state set to OK.
                    ++completionSuccessCount;
                    callResult.setResultState(VoIPCallResult.VoIPCallResultState.OK);
                } catch (Exception e) {
                    EDebug.l(e);
                    // Messages are joined with '|', so an RTP error and a SIP error can both be
                    // kept for the same call.
                    callResult.appendErrorMessages(e.getMessage() + "|");
                    callResult.setResultState(VoIPCallResult.VoIPCallResultState.ERROR);
                } finally {
                    // Runs on every path, so the socket is always closed and the waiting caller is
                    // always released.
                    if (datagramSocket != null) datagramSocket.close();
                    countDownLatch.countDown();
                }
            }

        }).start();

        // If the worker has not finished within sipTimeoutMs plus rtpTimeoutMs, the state is set to
        // TIMEOUT here.
        boolean result = countDownLatch.await(sipTimeoutMs + rtpTimeoutMs, TimeUnit.MILLISECONDS);
        // The worker is not interrupted on timeout. It keeps running with its own socket and can
        // still update callResult and the counters afterwards.
        if (!result) callResult.setResultState(VoIPCallResult.VoIPCallResultState.TIMEOUT);
    }

    /**
     * Passes rtpPort for both port arguments, a random non-negative int below Integer.MAX_VALUE,
     * the call duration and rtpTimeoutMs. If anything throws, the map holds only the key ERROR
     * with the exception message. performCall reads the keys DL, UL and ERROR from the map.
     */
    private HashMap<String, Object> runRtpTest(final long callDurationMs, final PayloadType payloadType, final String
            serverAddress) {
        HashMap<String, Object> results = new HashMap<>();
        try {
            VoipStreamTester tester = new VoipStreamTester();
            tester.runTest(InetAddress.getByName(serverAddress), rtpPort,
                    rtpPort, payloadType, 1L, new Random().nextInt(Integer.MAX_VALUE), callDurationMs, rtpTimeoutMs);
            results = tester.getResults();
        } catch (Exception e) {
            results.put("ERROR", e.getMessage());
            EDebug.l(e);
        }
        return results;
    }

    public static long getSipTimeoutMs(VoIPCallTask task) {
        return task.sipTimeoutMs;
    }

    public static String getFrom(VoIPCallTask task) {
        return task.from;
    }

    public static String getTo(VoIPCallTask task) {
        return task.to;
    }

    public static String getVia(VoIPCallTask task) {
        return task.via;
    }

    public static int getSipPort(VoIPCallTask task) {
        return task.sipPort;
    }

    public static String getServerAddress(VoIPCallTask task) {
        return task.serverAddress;
    }

    /**
     * Returns the count as it was before the increment, as post-increment does.
     */
    public static int incrementSetupSuccessCount(VoIPCallTask task) {
        return task.setupSuccessCount++;
    }

    public static int incrementCompletionCount(VoIPCallTask task) {
        return task.completionSuccessCount++;
    }

    public static PayloadType getPayloadType(VoIPCallTask task) {
        return task.payloadType;
    }

    public static long getCallDurationMs(VoIPCallTask task) {
        return task.callDurationMs;
    }

    /**
     * Static entry to the private runRtpTest, used by the worker thread in performCall. It returns
     * a raw HashMap that the caller reads by key.
     */
    public static HashMap runRtpTestOf(VoIPCallTask task, final long callDurationMs, final PayloadType payloadType, final
    String serverAddress) {
        return task.runRtpTest(callDurationMs, payloadType, serverAddress);
    }

    /**
     * Both methods are called on the thread running execute. onProgress gets values from 0 to 100,
     * and onComplete is called only when the run ends without an exception.
     */
    public interface VoIPCallTaskListener {
        void onProgress(int progress);
        void onComplete(VoIPCallTaskResult result);
    }

}
