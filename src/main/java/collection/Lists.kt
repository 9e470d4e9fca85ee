package collection

/** A new empty list that the caller may fill. */
fun <T> newList(): MutableList<T> = ArrayList()

/** The given items as a list, in order. */
fun <T> asList(vararg items: T): List<T> = items.toList()
