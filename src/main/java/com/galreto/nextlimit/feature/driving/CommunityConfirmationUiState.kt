/*
 * Carries one community report event: its type, distance in meters and an optional speed limit in
 * kph.
 */
package com.galreto.nextlimit.feature.driving

import com.galreto.nextlimit.core.model.CommunityReportType

data class CommunityConfirmationUiState(
    val eventId: String,
    val type: CommunityReportType,
    val distanceMeters: Int,
    val reportedSpeedLimitKph: Int?,
)
