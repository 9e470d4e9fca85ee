package util.collection

/**
 * Represents a value with its index in a collection.
 */
data class IndexedValue<out T>(public val index: Int, public val value: T)
