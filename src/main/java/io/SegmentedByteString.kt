/*
 * Byte string whose contents are spread across several arrays and read through the directory
 * without joining them. The first half of the directory holds each segment's cumulative end
 * offset, and the second half holds each segment's start index inside its own array. Most reads
 * either walk the segments in order or use segmentIndex to jump to the segment that holds a
 * position. base64, hex, toString and lowercasing first flatten the contents into a plain
 * ByteString through toByteArray.
 */
package io

import app.bytes.segmentIndex
import java.security.MessageDigest

/**
 * An immutable byte string composed of segments of byte arrays.
 *
 * [directory] holds the cumulative end offset of each segment, followed by the start position
 * of each segment inside its own array.
 */
internal class SegmentedByteString(
  @Transient internal val segments: Array<ByteArray>,
  @Transient internal val directory: IntArray
) : ByteString(EMPTY.data) {
  /** Serializes as a plain [ByteString]. */
  private fun writeReplace(): Any = toByteString()

  /**
   * The size is the last cumulative end offset; segments of 3 and 5 bytes give a directory
   * beginning [3, 8], so the size is 8.
   */
  override fun getSize() = directory[segments.size - 1]

  override fun base64(): String = toByteString().base64()

  override fun hex(): String = toByteString().hex()

  override fun hash(algorithm: String): ByteString {
    val digest = MessageDigest.getInstance(algorithm)
    val headSegmentsCount = segments.size
    var s = 0
    var pos = 0
    while (s < headSegmentsCount) {
      // Each segment supplies directory[s] minus the previous end offset bytes, starting at its
      // own start index.
      val segmentPos = directory[headSegmentsCount + s]
      val nextSegmentOffset = directory[s]
      digest.update(segments[s], segmentPos, nextSegmentOffset - pos)
      pos = nextSegmentOffset
      s++
    }
    return ByteString(digest.digest())
  }

  override fun hashCode(): Int {
    var result = hashCode
    // A cached value of 0 counts as not yet computed, so contents whose hash really is 0 are
    // hashed again on every call.
    if (result != 0) return result

    result = 1
    val headSegmentsCount = segments.size
    var s = 0
    var pos = 0
    while (s < headSegmentsCount) {
      val segmentPos = directory[headSegmentsCount + s]
      val nextSegmentOffset = directory[s]
      val segment = segments[s]
      // With start index 2 and 3 bytes in the segment, this reads indexes 2, 3 and 4, so the bytes
      // are visited in the same order as in the flattened array.
      for (i in segmentPos until nextSegmentOffset - pos + segmentPos) {
        result = (result * 31) + segment[i]
      }
      pos = nextSegmentOffset
      s++
    }

    hashCode = result
    return result
  }

  public override fun getByte(pos: Int): Byte {
    // Bounds are checked against the total size before any segment lookup.
    checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1)
    val segment = segmentIndex(this, pos)
    // For directory [3, 8, 0, 2] and pos 5, if segmentIndex returns 1, that segment starts at
    // offset 3 with start index 2, so the byte read is segments[1][5 - 3 + 2], which is
    // segments[1][4].
    val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
    val segmentPos = directory[segments.size + segment]
    return segments[segment][pos - segmentOffset + segmentPos]
  }

  override fun toAsciiLowercase(): ByteString =
    toByteString().toAsciiLowercase()

  override fun toByteArray(): ByteArray {
    val result = ByteArray(size)
    var resultPos = 0
    val headSegmentsCount = segments.size
    var s = 0
    var pos = 0
    while (s < headSegmentsCount) {
      val segmentPos = directory[headSegmentsCount + s]
      val nextSegmentOffset = directory[s]
      val segment = segments[s]
      segment.copyInto(result, resultPos, segmentPos, segmentPos + nextSegmentOffset - pos)
      resultPos += nextSegmentOffset - pos
      pos = nextSegmentOffset
      s++
    }
    return result
  }

  /**
   * Returns a newly built array on every call rather than a stored one.
   */
  override fun internalArray() = toByteArray()

  override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
    var pos = offset
    var remaining = byteCount
    var s = segmentIndex(this, offset)
    while (remaining > 0) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[s + segments.size]
      val partPos = segmentPos + (pos - segmentOffset)
      // directory[s] - pos is what is left in this segment, so a write that crosses a boundary
      // takes only the tail here and continues in the next segment.
      val partSize = minOf(remaining, segmentSize + segmentOffset - pos)
      // The existing segment array itself is passed in, marked shared and not owner, so no bytes
      // are copied here.
      val segment = Segment(
        segments[s], partPos, partPos + partSize,
        shared = true, owner = false
      )
      val head = buffer.head
      // An empty buffer gets a one-element circular list; otherwise the new segment is pushed onto
      // head.prev, the tail of that list.
      if (head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        head.prev!!.push(segment)
      }
      pos += partSize
      remaining -= partSize
      s++
    }
    // The buffer size is raised once by the full byteCount after all parts have been linked.
    buffer.size += byteCount
  }

  fun toByteString() = ByteString(toByteArray())

  override fun equals(other: Any?) = when {
    other === this -> true
    other is ByteString -> other.size == size && rangeEquals(0, other, 0, size)
    else -> false
  }

  override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
    // A range outside this string gives false rather than throwing.
    if (offset < 0 || offset > size - byteCount) return false

    var offset = offset
    var otherOffsetLocal = otherOffset
    val endIndex = offset + byteCount
    var segment = segmentIndex(this, offset)
    while (offset < endIndex) {
      val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
      val segmentSize = directory[segment] - segmentOffset
      val segmentPos = directory[segments.size + segment]
      val limit = minOf(endIndex, segmentSize + segmentOffset)
      val segmentByteCount = limit - offset
      // Compares one segment-sized chunk at a time against the other string's matching range,
      // stopping at the first mismatch.
      if (!other.rangeEquals(
          otherOffsetLocal, segments[segment], segmentPos + (offset - segmentOffset),
          segmentByteCount
        )
      ) {
        return false
      }
      otherOffsetLocal += segmentByteCount
      offset += segmentByteCount
      segment++
    }

    return true
  }

  override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
    // Unlike the ByteString overload, this one also checks that the range fits inside the other
    // array.
    if (offset < 0 || offset > size - byteCount || (otherOffset < 0 || otherOffset > other.size - byteCount)) {
      return false
    }

    var offsetLocal = offset
    var otherOffsetLocal = otherOffset
    val endIndex = offsetLocal + byteCount
    var segment = segmentIndex(this, offsetLocal)
    while (offsetLocal < endIndex) {
      val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
      val segmentSize = directory[segment] - segmentOffset
      val segmentPos = directory[segments.size + segment]
      val limit = minOf(endIndex, segmentSize + segmentOffset)
      val segmentByteCount = limit - offsetLocal
      if (!arrayRangeEquals(
          segments[segment], segmentPos + (offsetLocal - segmentOffset),
          other, otherOffsetLocal, segmentByteCount
        )
      ) {
        return false
      }
      otherOffsetLocal += segmentByteCount
      offsetLocal += segmentByteCount
      segment++
    }

    return true
  }

  override fun toString() = toByteString().toString()
}
