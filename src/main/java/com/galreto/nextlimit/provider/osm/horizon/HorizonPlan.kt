package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitInfo

/**
 * The horizon built from the start of one segment, kept while the vehicle stays on that segment
 * and the dynamic data keep the same signature. Distances count from the segment's start.
 */
internal data class HorizonPlan(
    val segmentId: String,
    val current: SpeedLimitInfo,
    val roadName: String?,
    val changes: List<PlannedChange>,
    val analyzedSegmentIds: List<String>,
    val analyzedSegmentCount: Int,
    val analyzedDistanceFromSegmentStart: Double,
    val branchConfidence: ProviderConfidence,
    val stopReason: HorizonStopReason,
    val dynamicSignature: Int,
    val roadWorks: List<PlannedRoadWork>,
    val safetyZones: List<PlannedSafetyZone>,
    val communityReports: List<PlannedCommunityReport>,
)
