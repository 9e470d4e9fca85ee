package util.collection

/**
 * An iterator that wraps another iterator and returns pairs of an element and an index
 * of this element in the original collection.
 */
public class IndexingIterator<out T> public constructor(
    private val iterator: Iterator<T>
) : Iterator<IndexedValue<T>> {
    private var index = 0

    override operator fun next(): IndexedValue<T> {
        val current = index++
        // the counter wrapped past Int.MAX_VALUE
        if (current < 0) {
            throw ArithmeticException("Index overflow has happened.")
        }
        // The index is consumed before the wrapped next() runs, so it still advances if that call
        // throws.
        return IndexedValue(current, iterator.next())
    }

    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }
}
