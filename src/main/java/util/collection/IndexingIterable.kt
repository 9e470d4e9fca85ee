package util.collection

/**
 * A wrapper over another [Iterable] (or any other object that can produce an [Iterator])
 * that returns an indexing iterator.
 *
 * @param [iteratorFactory] function that returns the original iterator.
 */
public class IndexingIterable<out T> public constructor(private val iteratorFactory: () -> Iterator<T>) :
    Iterable<IndexedValue<T>> {
    /**
     * Each call takes a fresh iterator from the factory, so the iterable can be walked again with
     * indices restarting at 0.
     */
    override fun iterator(): Iterator<IndexedValue<T>> {
        return IndexingIterator(iteratorFactory())
    }
}
