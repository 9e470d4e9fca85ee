/*
 * Stores up to ten integer settings indexed 0 to 9, with bit i of presentMask marking index i as
 * set. The typed getters fall back to a default when the bit is clear, and copyFrom merges another
 * instance's set values over this one.
 */
package app.http2

class Http2Settings {
    var presentMask: Int
    val values: IntArray = IntArray(10)

    /**
     * Counts set entries; for example, after setValue(1, 5) and setValue(7, 100) the mask is 2 or
     * 128 = 130, so this returns 2.
     */
    fun size(): Int {
        return Integer.bitCount(presentMask)
    }

    /**
     * Does not check presentMask, so an index that was never set returns 0.
     */
    fun valueAt(i: Int): Int {
        return values[i]
    }

    fun getSecondValue(): Int {
        val i: Int = presentMask
        return if (i and 2 != 0) values[1] else -1
    }

    fun getEighthValue(): Int {
        val i: Int = presentMask
        return if (i and 128 != 0) values[7] else 65535
    }

    fun getFifthValue(): Int {
        val i: Int = presentMask
        return if (i and 16 != 0) values[4] else Integer.MAX_VALUE
    }

    /**
     * Returns the caller's fallback when index 5 is unset.
     */
    fun getSixthValueOr(i: Int): Int {
        val presentMask = presentMask
        return if ((presentMask and 32) != 0) {
            values[5]
        } else {
            i
        }
    }

    fun hasValue(i: Int): Boolean {
        val bit: Int = 1 shl i
        return bit and presentMask != 0
    }

    fun copyFrom(other: Http2Settings) {
        for (i in 0 until 10) {
            if (other.hasValue(i)) {
                setValue(i, other.valueAt(i))
            }
        }
    }

    fun setValue(i: Int, value: Int): Http2Settings {
        // An out-of-range index is ignored silently, but this still returns the instance so calls
        // can be chained.
        if (i >= 0 && i < 10) {
            presentMask = presentMask or (1 shl i)
            values[i] = value
        }
        return this
    }

    companion object;

    init {
        presentMask = 0
    }
}
