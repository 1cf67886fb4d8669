package com.galreto.nextlimit.provider.osm.road

/**
 * A WGS84 position in degrees.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
)
