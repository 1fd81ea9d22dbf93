/*
 * Holds a response's code and reason, and maps the code to a SipStatus on each getStatus call.
 */
package com.bradania.android.sdk.VoIP.sip;

/**
 * A parsed SIP response status line.
 */
public class SipResponse {

    public enum SipStatus {
        TRYING(100), RINGING(180), OK(200), OTHER(-1);

        private final int code;

        SipStatus(int code) {
            this.code = code;
        }

        public static SipStatus fromCode(int code) {
            for (SipStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            // Any code not listed, such as 183 or 486, falls back to OTHER.
            return OTHER;
        }
    }

    private final int code;
    private final String reason;

    public SipResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public SipStatus getStatus() {
        // Not cached: the status is derived from code again on every call.
        return SipStatus.fromCode(code);
    }

    @Override
    public String toString() {
        return "SipResponse [code=" + code + ", reason=" + reason + "]";
    }
}
