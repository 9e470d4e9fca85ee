package app.model.flags

import com.ralrazo.http.entity.NoticeItem

/**
 * Event carrying a flag and an optional notice lamp.
 */
class NoticeEvent(
    val enabled: Boolean = false,
    val lamp: NoticeItem.NoticeLamp? = null,
) {
    constructor(enabled: Boolean) : this(enabled, null)

    /**
     * An event built from a lamp always has enabled set to false.
     */
    constructor(lamp: NoticeItem.NoticeLamp?) : this(false, lamp)
}
