package util.collection

/**
 * Membership and list copies of arrays; a null array counts as empty.
 */
object ArrayUtils {
    @JvmStatic
    fun contains(array: IntArray?, value: Int): Boolean = array != null && value in array

    @JvmStatic
    fun <T> contains(array: Array<T>?, value: T): Boolean = array != null && value in array

    @JvmStatic
    fun <T> toList(array: Array<T>): MutableList<T> = array.toMutableList()
}
