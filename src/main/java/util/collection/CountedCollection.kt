/*
 * Collection whose size property always delegates to the subclass's computeSize.
 */
package util.collection

abstract class CountedCollection<E> : java.util.AbstractCollection<E>() {
    abstract fun computeSize(): Int

    final override val size: Int
        get() = computeSize()
}
