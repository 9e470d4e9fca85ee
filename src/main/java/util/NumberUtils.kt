package util

/**
 * Numbers read from text that the server sends, such as an air quality index.
 */
object NumberUtils {
    /** The text as a whole number, or the default when it is null or no number. */
    @JvmStatic
    fun toInt(text: String?, default: Int): Int = text?.trim()?.toIntOrNull() ?: default
}
