/*
 * Base for array-backed lists, supplying a shared empty array and the growth rule for the backing
 * array.
 */
package util.collection

abstract class ArrayBackedList<E> : CountedList<E>() {
    companion object {
        /**
         * Shared empty array instance.
         */
        val EMPTY_ELEMENTDATA: Array<Any?> = arrayOfNulls(0)

        /**
         * The maximum size of array to allocate.
         */
        private val MAX_ARRAY_SIZE: Int = Int.MAX_VALUE - 8


        /**
         * Grows by half, so old 10 with min 11 gives 15. A result below minCapacity is raised to
         * it. Anything past MAX_ARRAY_SIZE is capped there, unless the minimum itself exceeds that
         * cap.
         */
        fun newCapacity(oldCapacity: Int, minCapacity: Int): Int {
            var newCapacity: Int = oldCapacity + (oldCapacity shr 1)
            if (newCapacity - minCapacity < 0) newCapacity = minCapacity
            if (newCapacity - MAX_ARRAY_SIZE > 0) {
                newCapacity = if (minCapacity > MAX_ARRAY_SIZE) Int.MAX_VALUE else MAX_ARRAY_SIZE
            }
            return newCapacity
        }
    }
}
