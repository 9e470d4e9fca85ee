/*
 * Computes the last value that an integer progression from start toward end actually reaches with
 * the given step, using a mod that never returns a negative value. A zero step throws.
 */
package util.misc

private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}

public fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start >= end) {
            return end
        } else {
            // Example: start 1, end 9, step 3 gives mod(9,3)=0 and mod(1,3)=1, so the difference
            // is mod(-1,3)=2 and the result is 9-2=7.
            return end - differenceModulo(end, start, step)
        }
    } else if (step < 0) {
        if (start <= end) {
            return end
        } else {
            return end + differenceModulo(start, end, -step)
        }
    } else {
        throw IllegalArgumentException("Step is zero.")
    }
}

private fun mod(a: Int, b: Int): Int {
    val remainder = a % b
    // Kotlin % keeps the dividend's sign, so negative remainders are shifted into 0 until b.
    return if (remainder < 0) remainder + b else remainder
}
