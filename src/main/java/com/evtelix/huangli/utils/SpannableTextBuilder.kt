package com.evtelix.huangli.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/** Builds one line of text whose numbers stand out in their own size and colour. */
class SpannableTextBuilder {
    private val builder = SpannableStringBuilder()

    fun append(text: String?): SpannableTextBuilder {
        builder.append(text ?: "")
        return this
    }

    /** Appends the number in sizeSp and the colour "#rrggbb". */
    fun appendNumber(number: String?, sizeSp: Int, color: String): SpannableTextBuilder {
        val start = builder.length
        builder.append(number ?: "")
        builder.setSpan(AbsoluteSizeSpan(sizeSp, true), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = builder
}
