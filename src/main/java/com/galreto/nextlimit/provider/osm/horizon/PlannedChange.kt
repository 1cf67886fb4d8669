package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitInfo

/**
 * Top-level private, so this class is visible only within this file.
 */
internal data class PlannedChange(
    val speedLimit: SpeedLimitInfo,
    val distanceFromSegmentStart: Double,
    val segmentId: String,
    val pathConfidence: ProviderConfidence
)
