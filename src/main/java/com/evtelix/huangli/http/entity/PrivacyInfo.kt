/*
 * Holds three optional text fields, each null unless supplied.
 */
package com.evtelix.huangli.http.entity

class PrivacyInfo(
    var privacy: String? = null,
    var storageTip: String? = null,
    var phoneTip: String? = null
)
