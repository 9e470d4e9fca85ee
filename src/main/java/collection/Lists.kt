package collection

/** A new empty list that the caller may fill. */
fun <T> newList(): MutableList<T> = ArrayList()
