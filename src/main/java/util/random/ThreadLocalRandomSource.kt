/*
 * Supplies PlatformRandom with the calling thread's ThreadLocalRandom, fetched on each access so
 * each thread uses its own generator.
 */
package util.random

import random.PlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : PlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }
}
