/*
 * Spherical and flat-plane helpers for road geometry: distance and bearing between points, the gap
 * between two bearings, scores from 0 to 1 for direction and proximity, and the projection of a
 * point onto a road polyline. The projection gives the distance to the road, the position along it
 * and the bearing of the closest piece, and directionMatch() and proximityScore() can turn those
 * into scores. All angles are in degrees and all distances in meters.
 */
package com.galreto.nextlimit.provider.osm.geometry

import com.galreto.nextlimit.provider.osm.road.GeoPoint
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shared by the haversine distance and the flat approximation in projectOnPolyline().
 */
private const val EARTH_RADIUS_METERS = 6_371_008.8

/**
 * Keeps the Gaussian from getting too narrow when a fix reports a very small accuracy.
 */
private const val MINIMUM_PROXIMITY_SCALE_METERS = 8.0

/**
 * Great-circle distance in meters.
 */
fun haversineMeters(from: GeoPoint, to: GeoPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    // Capping at 1.0 keeps asin in range when rounding pushes the value just above 1 for nearly
    // antipodal points.
    return 2 * EARTH_RADIUS_METERS * asin(min(1.0, sqrt(h)))
}

/**
 * Initial bearing from [from] to [to], in degrees clockwise from north, in 0 until 360.
 */
fun bearingDegrees(from: GeoPoint, to: GeoPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val y = sin(dLon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
    // atan2 gives -180 to 180; adding 360 and taking the remainder maps, e.g., -90 to 270.
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}

/**
 * Smallest angle between two bearings, in 0..180.
 */
fun angularDifferenceDegrees(first: Double, second: Double): Double {
    // E.g. 350 and 10 differ by 340, which folds to 20.
    val difference = abs(first - second) % 360.0
    return if (difference > 180.0) 360.0 - difference else difference
}

/**
 * 1.0 when the observed bearing follows the segment, 0.0 when it runs against it, 0.5 when no
 * bearing was observed.
 */
fun directionMatch(observedBearingDegrees: Double?, segmentBearingDegrees: Double): Double {
    observedBearingDegrees ?: return 0.5
    val difference = Math.toRadians(angularDifferenceDegrees(observedBearingDegrees, segmentBearingDegrees))
    // The score varies smoothly with the angle: 60 degrees off gives 0.75 and 90 degrees gives
    // 0.5.
    return ((1.0 + cos(difference)) / 2.0).coerceIn(0.0, 1.0)
}

/**
 * 1.0 on the road, falling off as a Gaussian whose width is the fix accuracy (at least 8 m).
 */
fun proximityScore(distanceMeters: Double, accuracyMeters: Double): Double {
    // E.g. an accuracy of 5 m uses 8 m; 16 m from the road is then a ratio of 2 and scores exp(-2)
    // ≈ 0.135.
    val scale = maxOf(accuracyMeters, MINIMUM_PROXIMITY_SCALE_METERS)
    val ratio = distanceMeters / scale
    return exp(-0.5 * ratio * ratio).coerceIn(0.0, 1.0)
}

/**
 * Projects [point] on the nearest piece of [polyline], on a local flat approximation around the
 * point. Null when the polyline has no piece of non-zero length.
 */
fun projectOnPolyline(point: GeoPoint, polyline: List<GeoPoint>): RoadProjection? {
    // A degree of latitude is about 111.2 km, and a degree of longitude shrinks with the cosine of
    // the latitude, to half that at 60 degrees.
    val metersPerDegreeLatitude = Math.toRadians(1.0) * EARTH_RADIUS_METERS
    val metersPerDegreeLongitude = metersPerDegreeLatitude * cos(Math.toRadians(point.latitude))
    fun x(p: GeoPoint) = (p.longitude - point.longitude) * metersPerDegreeLongitude
    fun y(p: GeoPoint) = (p.latitude - point.latitude) * metersPerDegreeLatitude

    // Pieces are measured in a flat frame centred on the point, so the error grows for pieces far
    // from it.
    val pieces = polyline.zipWithNext().map { (start, end) ->
        Triple(start, end, sqrt((x(end) - x(start)).let { it * it } + (y(end) - y(start)).let { it * it }))
    }
    val totalLength = pieces.sumOf { it.third }
    // An empty polyline, a single point, or only repeated points give a total length of zero and
    // so null.
    if (totalLength <= 0.0) return null

    var best: RoadProjection? = null
    var lengthBefore = 0.0
    for ((start, end, length) in pieces) {
        if (length > 0.0) {
            val dx = x(end) - x(start)
            val dy = y(end) - y(start)
            // The point is the origin, so the parameter is the dot product of -start with the piece.
            val t = ((-x(start) * dx - y(start) * dy) / (length * length)).coerceIn(0.0, 1.0)
            val px = x(start) + t * dx
            val py = y(start) + t * dy
            val distance = sqrt(px * px + py * py)
            // Strict less-than keeps the earlier piece on a tie, such as the vertex two pieces
            // share.
            if (best == null || distance < best.distanceFromRoadMeters) {
                best = RoadProjection(
                    distanceFromRoadMeters = distance,
                    fractionAlongSegment = ((lengthBefore + t * length) / totalLength).coerceIn(0.0, 1.0),
                    segmentBearingDegrees = bearingDegrees(start, end),
                )
            }
        }
        // Zero-length pieces are never projected onto, and they add nothing to the running length.
        lengthBefore += length
    }
    return best
}
