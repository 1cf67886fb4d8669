/*
 * Keeps the last matched segment, the fraction along it, and whether direction was known.
 */
package com.galreto.nextlimit.provider.osm.matching

import com.galreto.nextlimit.provider.osm.road.RoadSegment

internal data class PreviousMatch(
    val segment: RoadSegment,
    val fractionAlongSegment: Double,
    val directionKnown: Boolean
)
