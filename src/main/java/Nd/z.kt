package Nd

import java.util.concurrent.atomic.AtomicReference

/**
 * A collection of unused segments.
 *
 * This pool is composed of one or more internal [AtomicReference] instances, each containing zero
 * or one linked lists of segments. Each list is bounded by [b].
 *
 * Each thread is mapped to one of these shards by its thread id.
 */
object z {
  /** The maximum number of bytes to pool.  */
  const val b = 64 * 1024 // 64 KiB.

  /** Number of shards; always a power of two.  */
  val d: Int = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

  /** One singly-linked list of pooled segments per shard.  */
  val e = Array(d) { AtomicReference<y_2?>() }

  @JvmStatic
  fun c(): y_2 {
    // Claims this shard by swapping in the sentinel; whoever gets a non-sentinel value owns the
    // list until it stores a value back.
    val currentShard = a()
    val sentinel = c
    val hashedSegment = currentShard.getAndSet(sentinel)
    // Contention never blocks: the caller just gets a fresh segment and the shard stays marked
    // busy by the other thread.
    if (hashedSegment === sentinel) {
      // Another thread currently owns this bucket. Allocate a new segment.
      return y_2()
    }
    if (hashedSegment == null) {
      // We didn't race another thread for ownership, but there are no available segments to claim.
      currentShard.set(null)
      return y_2()
    }
    // Take the first element of the list. The rest of the list goes back into the pool.
    currentShard.set(hashedSegment.f)
    hashedSegment.f = null
    // Clears the running byte total the pooled head carried for the list below it.
    hashedSegment.c = 0
    return hashedSegment
  }

  @JvmStatic
  fun b(segment: y_2) {
    // Only a detached segment may be pooled; a linked one would drag its neighbours into the list.
    require(segment.f == null)
    require(segment.g == null)
    if (segment.d) {
      return // This segment cannot be recycled.
    }
    val sentinel = c
    val currentShard = a()
    val hashedSegment = currentShard.getAndSet(sentinel)
    if (hashedSegment === sentinel) {
      return // Another thread currently owns this bucket.
    }
    // The head's c holds the pooled byte total of the whole list, so no walk is needed.
    val byteCount = hashedSegment?.c ?: 0
    // If we cross the limit, this bucket can't grow. Return it to the pool.
    if (byteCount >= b) {
      currentShard.set(hashedSegment)
      return
    }
    segment.f = hashedSegment
    segment.b = 0
    // Each pooled segment counts as 8192 bytes, so the 64 KiB bound allows at most 8 per shard.
    segment.c = byteCount + 8192
    currentShard.set(segment)
  }

  /** Returns the shard used by the current thread.  */
  fun a(): AtomicReference<y_2?> {
    // Mask the thread id into the shard range; the shard count is a power of two.
    return e[(Thread.currentThread().id and (d - 1).toLong()).toInt()]
  }

  /** A sentinel segment to indicate that the linked list is currently being modified.  */
  val c: y_2 = y_2(ByteArray(0), 0, 0, false, false)
}
