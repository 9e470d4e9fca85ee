/*
 * Set whose size property always delegates to the subclass's computeSize.
 */
package util.collection

internal abstract class CountedSet<E> : java.util.AbstractSet<E>() {
    abstract fun computeSize(): Int

    final override val size: Int
        get() = computeSize()
}
