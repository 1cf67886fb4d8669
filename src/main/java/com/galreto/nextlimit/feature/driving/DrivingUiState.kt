package com.galreto.nextlimit.feature.driving

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimitSource
import java.time.Instant

/**
 * Defaults describe an idle session with no limit, location unavailable and the provider still
 * initializing. Equality compares every constructor field, so two states carrying the same
 * lastError differ only through lastErrorSequence. allowsSecondaryInteractions sits outside the
 * constructor, so it is left out of equals and copy and is recomputed from vehicleSpeedKph on each
 * read.
 */
data class DrivingUiState(
    val sessionState: DriveSessionState = DriveSessionState.IDLE,
    val currentLimitKph: Int? = null,
    val upcomingLimitKph: Int? = null,
    val upcomingDistanceMeters: Int? = null,
    val upcomingEstimatedSeconds: Long? = null,
    val followingChanges: List<UpcomingLimitUiState> = emptyList(),
    val currentLimitSource: SpeedLimitSource = SpeedLimitSource.UNKNOWN,
    val currentLimitIsEstimated: Boolean = false,
    val currentLimitIsLastKnown: Boolean = false,
    val decelerationAdvice: DecelerationAdvice = DecelerationAdvice.Unknown,
    val upcomingRoadWork: UpcomingRoadWorkUiState? = null,
    val safetyZoneDistanceMeters: Int? = null,
    val communityReportStatus: CommunityReportUiStatus = CommunityReportUiStatus.IDLE,
    val communityConfirmation: CommunityConfirmationUiState? = null,
    val roadName: String? = null,
    val locationQuality: LocationQuality = LocationQuality.UNAVAILABLE,
    val providerHealth: ProviderHealth = ProviderHealth.INITIALIZING,
    val isMuted: Boolean = false,
    val lastAnnouncement: Announcement? = null,
    val lastUpdateTime: Instant? = null,
    val vehicleSpeedKph: Double? = null,
    val extraDimEnabled: Boolean = false,
    val keepDrivingScreenOn: Boolean = false,
    val showCurrentRoad: Boolean = true,
    val hapticOnCriticalError: Boolean = true,
    val lastError: DomainError? = null,
    val lastErrorSequence: Long = 0,
) {
    // Secondary interactions are only allowed when a known speed is at walking pace or below.
    val allowsSecondaryInteractions: Boolean
        get() = vehicleSpeedKph != null && vehicleSpeedKph <= 5.0
}
