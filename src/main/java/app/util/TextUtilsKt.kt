/*
 * String helpers that turn null or blank input into an empty string, or return it unchanged,
 * rather than throwing.
 */
@file:JvmName("TextUtilsKt")

package app.util

import androidx.core.text.HtmlCompat

fun String?.toSpannedHtml(): CharSequence {
    // An HTML parse exception gives an empty string instead of propagating.
    return if (this == null || this.isBlank()) ("") else try {
        HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    } catch (e: Exception) {
        ("")
    }
}


fun anyBlank(vararg texts: String?): Boolean {
    // Calling with no arguments counts as blank and returns true.
    if (texts.isEmpty()) {
        return true
    }
    for (t in texts) {
        if (t == null || t.isBlank()) {
            return true
        }
    }
    return false
}

fun String?.nullToEmpty(): String {
    return this ?: ("")
}

fun String?.substringClamped(from: Int, to: Int): String? {
    // Blank text or a reversed range returns the input as it is. Otherwise the ends are clamped:
    // "hello" with (-1, 10) gives "hello".
    if (this == null || this.isBlank() || to < from) {
        return this
    }
    return this.substring(
        if (from < 0) 0 else from,
        if (to > this.length) this.length else to
    )
}

/**
 * Puts a newline between each pair of characters and none after the last, so "abc" becomes
 * "a\nb\nc".
 */
fun String?.joinCharsWithNewlines(): String {
    var result = ("")
    if (this != null && !this.isBlank()) {
        val chars = this.toCharArray()
        val sb = StringBuilder()
        val lastIdx = chars.size - 1
        for (i in chars.indices) {
            sb.append(chars[i])
            if (i != lastIdx) {
                sb.append("\n")
            }
        }
        result = sb.toString()
    }
    return result
}
