/*
 * Backs Kotlin's Random with ThreadLocalRandom, getting the calling thread's generator on every
 * call, including ranged nextLong.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override fun nextLong(from: Long, until: Long) = ThreadLocalRandom.current().nextLong(from, until)
    override val impl: Random get() = ThreadLocalRandom.current()
}
