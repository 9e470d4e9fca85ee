package com.evtelix.huangli.http.entity.tab

import com.evtelix.http.bean.VerData
import com.evtelix.huangli.http.entity.card.CardCommon

/**
 * 黄历页数据结构
 */
class HuangLiTabEntity(
    var cardTool: VerData<CardCommon>?=null,
    //黄历解读的解锁次数
    var timesUnlockHuangLiInterpret: Int = 0,
    var showSignInStatus: Int = -1, //签到状态
)
