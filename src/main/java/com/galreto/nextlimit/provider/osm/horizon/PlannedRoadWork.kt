/*
 * Places a road work zone on a planned path by segment id, distance from that segment's start,
 * travel direction and path confidence.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.RoadWorkZone
import com.galreto.nextlimit.core.model.TravelDirection

internal data class PlannedRoadWork(
    val roadWork: RoadWorkZone,
    val distanceFromSegmentStart: Double,
    val segmentId: String,
    val direction: TravelDirection,
    val pathConfidence: ProviderConfidence
)
