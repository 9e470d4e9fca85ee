package util.collection

/**
 * Returns the value for the given key, or an implicit default value.
 *
 * The operation resolves in the following order:
 *
 * - If the given [map] is an implementation of [MapWithDefault], then return `map.getOrImplicit(key)`.
 *
 * - Look up the [map] for the value associated with the given [key]:
 *   - Return the value, if it's present in the map.
 *
 * - If neither of that provided a result, then throw a [NoSuchElementException].
 */
fun <K, V> getOrImplicitDefault(map: Map<K, V>, key: K): V {
    // MapWithDefault takes priority even for keys stored in the map.
    if (map is MapWithDefault<K, V>)
        return map.getOrImplicit(key)
    val value = map[key]
    // A null is returned only when the key is really present, so maps holding null values work.
    // containsKey runs only after a null get.
    if (value == null && !map.containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    @Suppress("UNCHECKED_CAST")
    return value as V
}
