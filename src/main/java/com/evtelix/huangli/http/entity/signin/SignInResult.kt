/*
 * Holds a sign-in result: today's thing id plus things, each with texts, a motto image and guides
 * carrying a link type and URL.
 */
package com.evtelix.huangli.http.entity.signin

class SignInResult(
    var todayThingId: Int,
    var things: List<Thing>?,
) {
    class Thing(
        var thing: String?,
        var thingId: Int,
        var totalTimes: String?,
        var guideText: String?,
        var mottoText: String?,
        var mottoImg: String?,
        var guides: List<Guide>?,
    )

    class Guide(
        var title: String?,
        var imgUrl: String?,
        var urlType: Int = 0,
        var url: String? = null
    )
}
