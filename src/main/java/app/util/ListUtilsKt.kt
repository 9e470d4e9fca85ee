/*
 * List helpers that give null, zero or the input itself for a null list or an out-of-range index,
 * rather than throwing.
 */
@file:JvmName("ListUtilsKt")

package app.util

fun <T> List<T>?.getOrNull(index: Int): T? {
    if (this == null) {
        return null
    }
    return if (index in indices) this[index] else null
}

fun List<*>?.sizeOrZero(): Int {
    return this?.size ?: 0
}

fun <T> List<T>?.subListClamped(from: Int, to: Int): List<T>? {
    if (this == null || this.isEmpty()) {
        return this
    }
    // A reversed range returns the whole list. Otherwise both ends are clamped: on size 5, (-2, 9)
    // becomes subList(0, 5).
    if (to < from) {
        return this
    }
    return this.subList(
        if (from < 0) 0 else from,
        if (to > this.size) this.size else to
    )
}
