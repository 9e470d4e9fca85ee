package display

import app.util2.DensityUtils

/** This many dp in pixels. */
val Float.dp: Int
    get() = DensityUtils.dp(this)
