package com.galreto.nextlimit.feature.driving

/**
 * The nearest road works ahead, in whole meters, with their temporary limit when one is posted.
 */
data class UpcomingRoadWorkUiState(
    val distanceMeters: Int,
    val temporarySpeedLimitKph: Int?,
    val description: String?,
)
