package com.evtelix.huangli.http.entity.weather

/**
 * 城市定位后的城市
 */
data class LocationCity(
        var cityId: String?
)
