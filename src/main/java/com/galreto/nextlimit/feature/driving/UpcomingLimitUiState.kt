package com.galreto.nextlimit.feature.driving

/**
 * One following limit change: its limit, whole meters ahead, the estimated seconds to reach it
 * when known, and the road segment that carries it.
 */
data class UpcomingLimitUiState(
    val speedLimitKph: Int,
    val distanceMeters: Int,
    val estimatedSeconds: Long?,
    val segmentId: String,
)
