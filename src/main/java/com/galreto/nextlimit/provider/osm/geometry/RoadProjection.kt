package com.galreto.nextlimit.provider.osm.geometry

/**
 * Where a point falls on a polyline: its distance from the line, how far along the whole line the
 * nearest point lies (0 at the first vertex, 1 at the last), and the bearing of the piece it falls
 * on.
 */
data class RoadProjection(
    val distanceFromRoadMeters: Double,
    val fractionAlongSegment: Double,
    val segmentBearingDegrees: Double,
)
