/*
 * Wraps a payload of any type together with an integer version number.
 */
package com.evtelix.http.bean

class VerData<T>(
    var ver: Int,
    var data: T,
)
