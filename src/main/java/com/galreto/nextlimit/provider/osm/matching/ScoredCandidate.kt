/*
 * Holds a candidate road segment with its projection and scores, and converts it to diagnostics.
 */
package com.galreto.nextlimit.provider.osm.matching

import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import com.galreto.nextlimit.provider.osm.geometry.RoadProjection
import com.galreto.nextlimit.provider.osm.road.RoadSegment

internal data class ScoredCandidate(
    val segment: RoadSegment,
    val projection: RoadProjection,
    val directionScore: Double,
    val score: Double,
    val roadIdentityScore: Double
) {
    /**
     * When direction is known the full score is the evidence; otherwise roadIdentityScore alone is
     * used.
     */
    fun evidenceScore(directionKnown: Boolean): Double =
        if (directionKnown) score else roadIdentityScore

    /**
     * Copies segment id, projection distance, direction score and score; roadIdentityScore is
     * omitted.
     */
    fun toDiagnostics(): MapMatchCandidateDiagnostics =
        MapMatchCandidateDiagnostics(
            segmentId = segment.segmentId,
            distanceFromRoadMeters = projection.distanceFromRoadMeters,
            directionMatch = directionScore,
            score = score
        )
}
