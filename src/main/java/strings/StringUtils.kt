package strings

/**
 * Null-safe text checks for Java and Kotlin callers. Null counts as empty and blank.
 */
object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    /** Empty, or only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    /** Whether [other] occurs in [text]; false when either is null. */
    @JvmStatic
    fun contains(text: CharSequence?, other: CharSequence?): Boolean =
        text != null && other != null && text.contains(other)
}
