/*
 * Pairs a scored road candidate with a confidence value for a stationary match.
 */
package com.galreto.nextlimit.provider.osm.matching

internal data class StationaryRoadAssociation(
    val candidate: ScoredCandidate,
    val confidence: Double,
)
