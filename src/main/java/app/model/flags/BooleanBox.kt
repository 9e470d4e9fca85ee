package app.model.flags

/** Simple wrapper around a boolean. */
class BooleanBox(val enabled: Boolean)
