package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.TravelDirection

/**
 * Internal, like PlannedChange. Each report keeps its own travel direction and path confidence alongside its
 * segment and way.
 */
internal data class PlannedCommunityReport(
    val report: CommunityRoadReport,
    val distanceFromSegmentStart: Double,
    val segmentId: String,
    val wayId: Long,
    val direction: TravelDirection,
    val pathConfidence: ProviderConfidence
)
