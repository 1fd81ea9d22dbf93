/*
 * Static builder that keeps call state between requests. createInvite draws a new Call-ID,
 * createBye reuses it, and one CSeq counter numbers every request, so an INVITE must be built
 * before its BYE.
 */
package com.bradania.android.sdk.VoIP.sip;

/**
 * Builds the INVITE and BYE requests of a test call and parses the server's responses.
 */
public final class SipMessageBuilder {
    /**
     * Shared by every request built after the latest createInvite.
     */
    private static String callId;
    private static int cSeq = 0;

    private SipMessageBuilder() {
    }

    public static SipRequest createInvite(String from, String to, String via) {
        callId = SipDefaults.randomString(16, 24);
        return create(SipRequestMessage.SipMethod.INVITE, from, to, via);
    }

    public static SipRequest createBye(String from, String to, String via) {
        return create(SipRequestMessage.SipMethod.BYE, from, to, via);
    }

    private static SipRequest create(SipRequestMessage.SipMethod method, String from, String to, String via) {
        SipRequestMessage request = new SipRequestMessage(method);
        request.setRequestUri(uriOf(to));
        request.setHeader("Via", via);
        request.setHeader("From", from);
        request.setHeader("To", to);
        request.setHeader("Call-ID", callId);
        // Pre-increments the shared counter, so a first INVITE gets CSeq 1 and the BYE after it
        // CSeq 2; the counter is never reset.
        request.setHeader("CSeq", (++cSeq) + " " + method);
        request.setHeader("Max-Forwards", "70");
        return request;
    }

    /**
     * The URI inside angle brackets, or the whole address when it has none.
     */
    private static String uriOf(String address) {
        int start = address.indexOf('<');
        int end = address.indexOf('>', start + 1);
        // "Bob <sip:b@host>;tag=x" yields "sip:b@host"; with no '<', or no '>' after it, the whole
        // address is used, trimmed.
        return (start >= 0 && end > start) ? address.substring(start + 1, end) : address.trim();
    }

    /**
     * Reads the status line "SIP/2.0 <code> <reason>"; null for a null or malformed message.
     */
    public static SipResponse parseResponse(String message) {
        if (message == null) {
            return null;
        }
        // Only the first line counts. It is split into at most three parts, so a reason with
        // spaces stays whole: "SIP/2.0 180 Ringing" gives 180 and "Ringing", and "SIP/2.0 200"
        // gives the reason "".
        String line = message.trim().split("\r?\n", 2)[0];
        String[] parts = line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("SIP/")) {
            return null;
        }
        try {
            return new SipResponse(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
