/*
 * A map match outcome is either a matched segment with match details or a failure reason, and both
 * carry candidate diagnostics.
 */
package com.galreto.nextlimit.provider.osm.matching

import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import com.galreto.nextlimit.core.model.MatchedRoadSegment
import com.galreto.nextlimit.provider.osm.road.RoadSegment

sealed interface MapMatchResult {
    val candidates: List<MapMatchCandidateDiagnostics>

    data class Matched(
        val segment: RoadSegment,
        val match: MatchedRoadSegment,
        override val candidates: List<MapMatchCandidateDiagnostics>
    ) : MapMatchResult

    /**
     * Candidates default to an empty list when a failure supplies none.
     */
    data class Unmatched(
        val reason: MapMatchFailureReason,
        override val candidates: List<MapMatchCandidateDiagnostics> = emptyList()
    ) : MapMatchResult
}
