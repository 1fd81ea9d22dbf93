/*
 * Buffers subtitle input samples and decodes them in time order once the playback position reaches
 * them. A caller takes an input buffer with dequeueInputBuffer, fills it and hands it back through
 * queueInput. queueInput stamps it with a sequence number and adds it to a priority queue ordered
 * by compare. dequeueOutputBuffer drains queued buffers whose time is at or before positionUs,
 * calling the subclass's decode, isDecodeReady and getSubtitle. Used buffers go back to a pool of
 * ten input and two output buffers, and flush empties the queue and resets the counter and
 * position.
 */
package decoder;

import codec.DecoderOutputBuffer;

import subtitle.Subtitle;
import subtitle.SubtitleDecoder;
import decoder.SubtitleInputBuffer;
import decoder.SubtitleOutputBuffer;

import util.Assertions;
import util.Clock;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class AbstractSubtitleDecoder implements SubtitleDecoder {
    public static final class OutputBuffer extends SubtitleOutputBuffer {
        /**
         * Receives this buffer on release; the decoder's constructor passes a callback that clears
         * it and returns it to availableOutputBuffers.
         */
        public DecoderOutputBuffer.Owner owner;

        public OutputBuffer(DecoderOutputBuffer.Owner listener) {
            super();
            owner = listener;
        }

        @Override
        public final void release() {
            owner.releaseOutputBuffer(this);
        }
    }

    public static final class InputBuffer extends SubtitleInputBuffer implements Comparable {
        /**
         * Breaks ties between equal timeUs values. queueInput assigns it from sequenceCounter, so
         * buffers with the same time leave the queue in the order they were queued.
         */
        public long sequence;

        /**
         * Returns the value it stores, so a caller can use it inline.
         */
        public static long setSequence(InputBuffer buffer, long sequence) {
            buffer.sequence = sequence;
            return sequence;
        }

        public final int compareTo(Object obj) {
            return compare((InputBuffer) obj);
        }

        // End-of-stream buffers sort last; the rest by time, then by queue order.
        public final int compare(InputBuffer other) {
            boolean endOfStream = isEndOfStream();
            boolean otherEndOfStream = other.isEndOfStream();

            int ans;
            // Example: an end-of-stream buffer compared with any other gives 1, so it leaves the
            // queue after every buffer that is not end of stream.
            if (endOfStream != otherEndOfStream) {
                ans = isEndOfStream() ? 1 : -1;
            } else {
                long l1 = timeUs;
                long l2 = other.timeUs;
                // Only the sign of the difference is used, so the result is always -1, 0 or 1;
                // times 500 and 200 give 1.
                long diff = l1 - l2;
                if (diff == 0L) {
                    diff = sequence - other.sequence;
                    if (diff == 0L) {
                        ans = 0;
                    } else if(diff > 0L) {
                        ans = 1;
                    } else {
                        ans = -1;
                    }
                } else if(diff > 0L) {
                    ans = 1;
                } else {
                    ans = -1;
                }
            }

            return ans;
        }
    }

    /**
     * Pool of ten idle input buffers; dequeueInputBuffer takes from it and releaseInputBuffer
     * returns cleared buffers to it.
     */
    public final ArrayDeque availableInputBuffers;
    /**
     * Pool of two output buffers, so at most two decoded outputs can be held by callers before one
     * must be released.
     */
    public final ArrayDeque availableOutputBuffers;
    /**
     * The single buffer handed out by dequeueInputBuffer and not yet queued, and null otherwise;
     * dequeueInputBuffer checks this.
     */
    public InputBuffer inputBuffer;
    public long positionUs;
    /**
     * Ordered by compare: earliest time first and end of stream last, so peek gives the next
     * buffer that is due.
     */
    public final PriorityQueue queuedInputBuffers;
    public long sequenceCounter;

    public AbstractSubtitleDecoder() {
        super();
        availableInputBuffers = new ArrayDeque();
        for(int i = 0; i < 10; i++) {
            availableInputBuffers.add(new InputBuffer());
        }
        availableOutputBuffers = new ArrayDeque();
        for(int i = 0; i < 2; i++) {
            // The lambda sends each output buffer's release back to releaseOutputBuffer on this
            // decoder.
            availableOutputBuffers.add(new OutputBuffer(buffer -> releaseOutputBuffer((SubtitleOutputBuffer) buffer)));
        }
        queuedInputBuffers = new PriorityQueue();
    }

    public abstract Subtitle getSubtitle();

    public abstract void decode(SubtitleInputBuffer inputBuffer);

    public abstract boolean isDecodeReady();

    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one buffer may be out at a time, so a second call before queueInput fails the state
        // check. Returns null when all ten buffers are in use.
        Assertions.checkState(inputBuffer == null);
        if (availableInputBuffers.isEmpty()) {
            return null;
        } else {
            return inputBuffer = (InputBuffer) availableInputBuffers.pollFirst();
        }
    }

    public SubtitleOutputBuffer dequeueOutputBuffer() {
        SubtitleOutputBuffer ans;
        // With no free output buffer nothing is decoded, and queued inputs wait.
        if (availableOutputBuffers.isEmpty()) {
            ans = null;
        } else {
            // Only buffers due at the current position are handled; with positionUs 1000, a buffer
            // at 1200 stays queued and null is returned.
            while (!queuedInputBuffers.isEmpty() && ((InputBuffer) Clock.castNonNull((InputBuffer) queuedInputBuffers.peek())).timeUs <= positionUs) {
                InputBuffer lastInputBuffer = (InputBuffer) Clock.castNonNull((InputBuffer) queuedInputBuffers.poll());
                if (lastInputBuffer.isEndOfStream()) {
                    SubtitleOutputBuffer endOfStreamBuffer = (SubtitleOutputBuffer) Clock.castNonNull((SubtitleOutputBuffer) availableOutputBuffers.pollFirst());
                    // The buffer returned for the end-of-stream input gets flag value 4 and no
                    // content.
                    endOfStreamBuffer.addFlag(4);
                    releaseInputBuffer(lastInputBuffer);
                    ans = endOfStreamBuffer;
                    return ans;
                }
                decode(lastInputBuffer);
                // If the subclass is not ready after decoding, the input is released and the loop
                // moves on to the next due buffer. A ready subtitle goes out stamped with the
                // input's time.
                if (isDecodeReady()) {
                    Subtitle subtitle = getSubtitle();
                    SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer) Clock.castNonNull((SubtitleOutputBuffer) availableOutputBuffers.pollFirst());
                    outputBuffer.setContent(lastInputBuffer.timeUs, subtitle, Long.MAX_VALUE);
                    releaseInputBuffer(lastInputBuffer);
                    ans = outputBuffer;
                    return ans;
                }
                releaseInputBuffer(lastInputBuffer);
            }
            ans = null;
        }
        return ans;

    }

    /**
     * Takes a free output buffer directly without decoding, and gives null when both are out.
     */
    public final SubtitleOutputBuffer pollOutputBuffer() {
        return (SubtitleOutputBuffer) availableOutputBuffers.pollFirst();
    }

    /**
     * Resets position and sequence, then returns every queued buffer and any outstanding one to
     * the input pool.
     */
    public void flush() {
        sequenceCounter = 0L;
        positionUs = 0L;
        while (!queuedInputBuffers.isEmpty()) {
            releaseInputBuffer((InputBuffer) Clock.castNonNull((InputBuffer) queuedInputBuffers.poll()));
        }
        if (inputBuffer != null) {
            releaseInputBuffer(inputBuffer);
            inputBuffer = null;
        }
    }

    public void release() {
    }

    public void setPositionUs(long j) {
        positionUs = j;
    }

    public final long getPositionUs() {
        return positionUs;
    }

    public void queueInput(SubtitleInputBuffer inputBuffer) {
        // Decode-only buffers go straight back to the pool without a sequence number, and the rest
        // get the next counter value and join the queue. Either way inputBuffer is cleared, so the
        // next dequeue passes its check.
        Assertions.checkArgument(inputBuffer == this.inputBuffer);
        InputBuffer lastInputBuffer = (InputBuffer)inputBuffer;
        if(lastInputBuffer.isDecodeOnly()) {
            releaseInputBuffer(lastInputBuffer);
        } else {
            InputBuffer.setSequence(lastInputBuffer, sequenceCounter++);
            queuedInputBuffers.add(lastInputBuffer);
        }
        this.inputBuffer = null;
    }

    public void queueInputBuffer(Object inputBuffer) {
        queueInput((SubtitleInputBuffer) inputBuffer);
    }

    public final void releaseInputBuffer(InputBuffer lastInputBuffer) {
        // Clearing before pooling means a reused buffer starts empty.
        lastInputBuffer.clear();
        availableInputBuffers.add(lastInputBuffer);
    }

    public void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);

    }

}
