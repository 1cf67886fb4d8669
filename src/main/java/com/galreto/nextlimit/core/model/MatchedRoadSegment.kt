/*
 * Road segment chosen by map matching, with its distances and direction fit; construction throws
 * on out-of-range numbers.
 */
package com.galreto.nextlimit.core.model

data class MatchedRoadSegment(
    val segmentId: String,
    val confidence: ProviderConfidence,
    val distanceFromRoadMeters: Double,
    val directionMatch: Double,
    val distanceAlongSegmentMeters: Double,
    val osmWayId: Long? = null,
    val roadName: String? = null,
    val direction: TravelDirection? = null,
    val regionId: String? = null,
) {
    init {
        // NaN and infinities fail isFinite, so require throws IllegalArgumentException before the
        // range test.
        require(distanceFromRoadMeters.isFinite() && distanceFromRoadMeters >= 0.0)
        require(directionMatch.isFinite() && directionMatch in 0.0..1.0)
        require(distanceAlongSegmentMeters.isFinite() && distanceAlongSegmentMeters >= 0.0)
    }
}
