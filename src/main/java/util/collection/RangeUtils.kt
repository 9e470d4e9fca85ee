package util.collection

/**
 * Throws an [IndexOutOfBoundsException] if [toIndex] is greater than [size].
 */
fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size passes. Negative values are not checked here.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
