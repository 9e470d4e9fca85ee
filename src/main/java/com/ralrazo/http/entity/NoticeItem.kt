/*
 * Holds one notice's type, status, remaining time, display texts, icon and link, plus optional
 * lamp and wish ids.
 */
package com.ralrazo.http.entity

import android.os.SystemClock

class NoticeItem(var noticeType: Int = 0,
                 var status: Int = 0,
                 var remainTime: Int = 0,
                 var message: String? = null,
                 var buttonText: String? = null,
                 var icon: String? = null,
                 var url: String? = null,
                 var lamp: NoticeLamp? = null) {
    /**
     * Taken from the monotonic boot clock when the object is built, so wall-clock changes do not
     * move it.
     */
    val mInitTimeInMillis = SystemClock.elapsedRealtime()

    class NoticeLamp(var lampId: Int = 0,
                     var wishId: Int = 0)

    companion object {
        const val NOTICE_TYPE_LAMP = 2
        const val NOTICE_STATUS_LAMP_LIGHTING = 4
    }
}
