package util.collection

/**
 * Copies of collections that the callers may change without touching the source.
 */
object CollectionUtils {
    fun <T> toList(source: Collection<T>): MutableList<T> = ArrayList(source)

    /** A null source gives null. */
    fun <T> copyOf(source: Collection<T>?): MutableList<T>? = source?.let { ArrayList(it) }
}
