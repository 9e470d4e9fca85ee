/*
 * Extends AdBase with optional description and button text for fortune-section ads.
 */
package com.ralrazo.http.entity.tab.fortune

import com.ralrazo.http.entity.ad.AdBase

class FortuneAd: AdBase() {
    var desc: String? = null
    var btnText: String? = null
}
