/*
 * Data holder carrying a nullable, mutable city identifier string.
 */
package com.ralrazo.http.entity.weather

data class LocationCity(
    var cityId: String?
)
