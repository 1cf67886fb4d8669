/*
 * Per-candidate map-match values; unlike MatchedRoadSegment, no field here is range-checked.
 */
package com.galreto.nextlimit.core.model

data class MapMatchCandidateDiagnostics(
    val segmentId: String,
    val distanceFromRoadMeters: Double,
    val directionMatch: Double,
    val score: Double,
)
