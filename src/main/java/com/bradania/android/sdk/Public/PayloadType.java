/*
 * Fixed table of the RTP codecs the VoIP test can use. Each constant carries its payload number
 * and timing, and getByCodecValue maps a number back to its constant.
 */
package com.bradania.android.sdk.Public;

/**
 * RTP payload types a VoIP test can stream: the RTP payload number, the sample rate, the bits per
 * sample and the packet interval in milliseconds.
 */
public enum PayloadType {
    /**
     * Every codec here runs at 8000 samples/s with 20 ms packets, so each packet spans 8000 × 20 /
     * 1000 = 160 samples.
     */
    PCMU(0, 8000, 8f, 20),
    GSM(3, 8000, 1.65f, 20),
    G723_2(4, 8000, 0.8f, 20),
    PCMA(8, 8000, 8f, 20),
    G722(9, 8000, 8f, 20),
    G729(18, 8000, 1f, 20);

    private final int value;
    private final int sampleRate;
    private final float bitsPerSample;
    private final long delayMs;

    PayloadType(int value, int sampleRate, float bitsPerSample, long delayMs) {
        this.value = value;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.delayMs = delayMs;
    }

    public int getValue() {
        return value;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public float getBitsPerSample() {
        return bitsPerSample;
    }

    public long getDelayMs() {
        return delayMs;
    }

    /**
     * The payload type with the given RTP payload number, or null if none has it.
     */
    public static PayloadType getByCodecValue(int value) {
        // Linear scan over the six constants; a number not listed, such as 2, falls through to
        // null, so callers must check.
        for (PayloadType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
