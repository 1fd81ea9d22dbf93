/*
 * Encodes and decodes RTP packets with a big-endian ByteBuffer. One constructor builds an outgoing
 * packet from a PayloadType, the other parses a received byte array, and toBytes serializes the
 * current fields.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import com.bradania.android.sdk.Public.PayloadType;

import java.nio.ByteBuffer;

/**
 * One RTP packet (RFC 3550): a 12-byte header, the CSRC list and the payload. Each toBytes() call
 * writes the current sequence number and then advances it, so one instance can send a stream.
 */
public class RtpPacket {
    private int payloadType;
    private boolean marker;
    private long[] csrc;
    private int sequenceNumber;
    private long timestamp;
    private int ssrc;
    private byte[] payload = new byte[0];

    public RtpPacket(PayloadType payloadType, int marker, long[] csrc, int sequenceNumber, long timestamp, int ssrc) {
        this.payloadType = payloadType.getValue();
        this.marker = marker != 0;
        this.csrc = csrc;
        // Masks the sequence number to 16 bits, so 70000 becomes 70000 − 65536 = 4464.
        this.sequenceNumber = sequenceNumber & 0xFFFF;
        this.timestamp = timestamp;
        this.ssrc = ssrc;
    }

    /**
     * Parses a received datagram buffer; throws if it is shorter than the header it names.
     */
    public RtpPacket(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        int b0 = buf.get() & 0xFF;
        // The top two bits are the RTP version, which must be 2.
        if ((b0 >> 6) != 2) {
            throw new IllegalArgumentException("Not an RTP packet");
        }
        // The low four bits count the CSRC entries that follow the 12-byte header, 0 to 15.
        int cc = b0 & 0x0F;
        int b1 = buf.get() & 0xFF;
        marker = (b1 & 0x80) != 0;
        payloadType = b1 & 0x7F;
        sequenceNumber = buf.getShort() & 0xFFFF;
        // Masked so the 32-bit timestamp stays unsigned inside a long; ssrc stays a signed int.
        timestamp = buf.getInt() & 0xFFFFFFFFL;
        ssrc = buf.getInt();
        csrc = new long[cc];
        for (int i = 0; i < cc; i++) {
            csrc[i] = buf.getInt() & 0xFFFFFFFFL;
        }
        // Everything after the header and the CSRC list is payload, so a 172-byte datagram with no
        // CSRC yields 160 payload bytes.
        payload = new byte[buf.remaining()];
        buf.get(payload);
    }

    public byte[] toBytes() {
        // Exact size is 12 header bytes, plus 4 per CSRC, plus the payload: for example 12 + 0 +
        // 160 = 172.
        ByteBuffer buf = ByteBuffer.allocate(12 + csrc.length * 4 + payload.length);
        // 0x80 sets version 2 with no padding or extension bit, ORed with the CSRC count.
        buf.put((byte) (0x80 | (csrc.length & 0x0F)));
        buf.put((byte) ((marker ? 0x80 : 0) | (payloadType & 0x7F)));
        buf.putShort((short) sequenceNumber);
        buf.putInt((int) timestamp);
        buf.putInt(ssrc);
        for (long c : csrc) {
            buf.putInt((int) c);
        }
        buf.put(payload);
        // Advances after writing and wraps 65535 to 0, so the next call sends the following
        // number; the timestamp is left to the caller.
        sequenceNumber = (sequenceNumber + 1) & 0xFFFF;
        return buf.array();
    }

    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "RtpPacket{pt=" + payloadType + ", marker=" + marker + ", seq=" + sequenceNumber
                + ", ts=" + timestamp + ", ssrc=" + ssrc + ", payload=" + payload.length + '}';
    }
}
