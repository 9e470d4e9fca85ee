/*
 * List base whose size always comes from computeSize, with elementAt as the subclass's positional
 * accessor.
 */
package util.collection

abstract class CountedList<E> : java.util.AbstractList<E>() {
    abstract fun computeSize(): Int

    abstract fun elementAt(index: Int): E

    final override fun removeAt(index: Int): E {
        return elementAt(index)
    }

    final override val size: Int
        get() = computeSize()
}
