package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitInfo

/**
 * Internal: HorizonAnalyzer builds and reads it.
 */
internal data class PlannedChange(
    val speedLimit: SpeedLimitInfo,
    val distanceFromSegmentStart: Double,
    val segmentId: String,
    val pathConfidence: ProviderConfidence
)
