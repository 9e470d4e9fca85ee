package app.model.flags

/** Simple wrapper around a long. */
class LongBox(val value: Long)
