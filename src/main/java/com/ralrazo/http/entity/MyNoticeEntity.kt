package com.ralrazo.http.entity

/**
 * 我的消息
 */
class MyNoticeEntity(
    var cardTitle: String? = null,
    var noticeList: List<NoticeItem>? = null
)
