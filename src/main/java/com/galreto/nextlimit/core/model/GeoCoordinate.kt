/*
 * Holds a latitude and longitude, and construction throws when either lies outside its inclusive
 * degree range.
 */
package com.galreto.nextlimit.core.model

data class GeoCoordinate(
    val latitude: Double,
    val longitude: Double
) {
    init {
        require(latitude in -90.0..90.0)
        require(longitude in -180.0..180.0)
    }
}
