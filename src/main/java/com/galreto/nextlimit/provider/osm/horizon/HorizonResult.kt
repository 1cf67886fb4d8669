/*
 * Bundles one horizon analysis outcome: the current speed limit with its confidence, the upcoming
 * limit changes, road works, safety zones and community reports, and how much was analysed and why
 * it stopped.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitChangeInfo
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.UpcomingCommunityReport
import com.galreto.nextlimit.core.model.UpcomingRoadWork
import com.galreto.nextlimit.core.model.UpcomingSafetyZone

/**
 * As a data class, equality and copy cover all thirteen fields. analyzedSegmentCount is stored on
 * its own, so nothing here keeps it equal to analyzedSegmentIds.size.
 */
data class HorizonResult(
    val current: SpeedLimitInfo,
    val currentConfidence: ProviderConfidence,
    val upcoming: List<SpeedLimitChangeInfo>,
    val roadName: String?,
    val analyzedSegmentIds: List<String>,
    val analyzedSegmentCount: Int,
    val analyzedDistanceMeters: Double,
    val branchConfidence: ProviderConfidence,
    val stopReason: HorizonStopReason,
    val cacheHit: Boolean,
    val upcomingRoadWorks: List<UpcomingRoadWork>,
    val upcomingSafetyZones: List<UpcomingSafetyZone>,
    val upcomingCommunityReports: List<UpcomingCommunityReport>
)
