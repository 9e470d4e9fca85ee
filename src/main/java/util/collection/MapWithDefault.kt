package util.collection

/**
 * A [Map] interface extension which supports implicit default values.
 *
 * Override `getOrImplicit` to define the implicit default value provider,
 * see [getOrImplicitDefault] for details.
 */
internal interface MapWithDefault<K, out V> : Map<K, V> {
    /**
     * Returns the value for the given key, or an implicit default value.
     */
    public fun getOrImplicit(key: K): V
}
