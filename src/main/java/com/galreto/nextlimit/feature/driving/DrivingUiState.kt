/*
 * Turns a driving-session snapshot, plus an optional driving-assist state, into one immutable
 * screen state, and derives the upcoming-limit emphasis and the status banner from that state.
 * drivingUiState is the only builder. When an assist state is present, its values pass through the
 * presentation policy; when it is absent, the session snapshot's own limit fields are used
 * instead. upcomingEmphasis and drivingStatusPresentation are pure lookups on values the builder
 * produces. No mutable state is shared, so the functions can be called in any order.
 */
package com.galreto.nextlimit.feature.driving

import com.galreto.nextlimit.core.domain.DrivingAssistPresentationPolicy
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimitSource
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.feature.dashboard.UpcomingEmphasis

import java.time.Instant
import kotlin.math.roundToInt

/**
 * With the defaults, the state is an idle session with no known limits, no location, a provider
 * that is still initializing, and no error.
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
        get() = vehicleSpeedKph != null && vehicleSpeedKph <= MAXIMUM_SPEED_FOR_SECONDARY_ACTIONS_KPH
}

/**
 * Community reports farther than this are not offered for confirmation; a report at exactly 800 m
 * still is, because the filter uses <=.
 */
private const val COMMUNITY_CONFIRMATION_DISTANCE_METERS = 800.0
/**
 * Exclusive bound: 499 m is HIGH, but 500 m falls through to the NORMAL check.
 */
private const val HIGH_UPCOMING_EMPHASIS_BELOW_METERS = 500
/**
 * Caps the list of changes shown after the canonical next change, so a third later change is never
 * shown.
 */
private const val MAXIMUM_FOLLOWING_CHANGES = 2
/**
 * Inclusive bound: a speed of exactly 5.0 km/h still allows secondary interactions, while 5.1 km/h
 * or an unknown speed does not.
 */
private const val MAXIMUM_SPEED_FOR_SECONDARY_ACTIONS_KPH = 5.0
/**
 * Inclusive upper bound for NORMAL emphasis: 1,000 m is NORMAL and 1,001 m is LOW.
 */
private const val NORMAL_UPCOMING_EMPHASIS_MAXIMUM_METERS = 1_000
/**
 * Only these sources count as explicit; every other known source marks the current limit as
 * estimated.
 */
private val EXPLICIT_OSM_SOURCES = setOf(SpeedLimitSource.OSM_EXPLICIT, SpeedLimitSource.OSM_DIRECTIONAL)

/**
 * Road work and safety zones each show only the nearest item the policy presents. A community
 * report is offered only if it has not been dismissed and is within range; of those, the nearest
 * one is shown. Road name, update time and vehicle speed prefer the assist value and fall back to
 * the session snapshot, or to the vehicleSpeedKph parameter, when the assist state or its value is
 * null.
 */
internal fun drivingUiState(
    source: DrivingSessionUiState,
    assistState: DrivingAssistState? = null,
    vehicleSpeedKph: Double? = null,
    preferences: UserPreferences = UserPreferences(),
    presentationPolicy: DrivingAssistPresentationPolicy = DrivingAssistPresentationPolicy(),
    communityReportStatus: CommunityReportUiStatus = CommunityReportUiStatus.IDLE,
    dismissedCommunityEventIds: Set<String> = emptySet(),
): DrivingUiState = with(source) {
    // Both lookups yield null or an empty list when there is no assist state, which selects the
    // session snapshot's fields further down.
    val presentedCurrent = assistState?.let(presentationPolicy::current)
    val presentedUpcoming = assistState?.let(presentationPolicy::upcoming).orEmpty()
    // The assist state's next change is used only if the policy still presents a change with the
    // same segmentId. If the policy hides it, the upcoming limit, distance and time are all null
    // in the assist branch. Without an assist state this is always null, so
    // upcomingEstimatedSeconds is null in that branch too.
    val canonicalNext = assistState?.nextChange?.let { next ->
        presentedUpcoming.firstOrNull { change -> change.segmentId == next.segmentId }
    }
    // UNKNOWN counts as neither explicit nor inferred, so currentLimitIsEstimated stays false when no
    // current limit is presented.
    val currentSource = presentedCurrent?.source ?: SpeedLimitSource.UNKNOWN

    // Taking the assist branch leaves currentLimitKph null when the policy presents no
    // current limit, instead of falling back to the legacy limit.
    DrivingUiState(
        sessionState = sessionState,
        currentLimitKph = if (assistState == null) currentLimit?.kilometersPerHour else presentedCurrent?.value?.kilometersPerHour,
        upcomingLimitKph = if (assistState == null) nextLimit?.kilometersPerHour else canonicalNext?.speedLimit?.value?.kilometersPerHour,
        upcomingDistanceMeters = if (assistState == null) distanceToNextLimit?.roundToInt() else canonicalNext?.distanceMeters?.roundToInt(),
        upcomingEstimatedSeconds = canonicalNext?.estimatedSeconds,
        followingChanges = presentedUpcoming
            .filterNot { change -> change.segmentId == canonicalNext?.segmentId }
            .take(MAXIMUM_FOLLOWING_CHANGES)
            .mapNotNull { change ->
                val speedLimit = change.speedLimit.value
                // Changes without a speed-limit value are dropped after take, so fewer than two
                // can appear. For example, if the presented changes are A (canonical), B (no
                // value) and C, A is filtered out, B and C are taken, and B is dropped, which
                // leaves only C.
                speedLimit?.let {
                    // Distance is rounded to the nearest metre, so 249.5 m becomes 250.
                    UpcomingLimitUiState(
                        speedLimitKph = it.kilometersPerHour,
                        distanceMeters = change.distanceMeters.roundToInt(),
                        estimatedSeconds = change.estimatedSeconds,
                        segmentId = change.segmentId,
                    )
                }
            },
        currentLimitSource = currentSource,
        // A known source that is not an explicit OSM tag means the limit was inferred.
        currentLimitIsEstimated = currentSource !in EXPLICIT_OSM_SOURCES &&
            currentSource != SpeedLimitSource.UNKNOWN,
        currentLimitIsLastKnown = assistState?.currentSpeedLimitIsLastKnown ?: currentLimitIsLastKnown,
        decelerationAdvice = assistState?.decelerationAdvice ?: DecelerationAdvice.Unknown,
        upcomingRoadWork = assistState?.let(presentationPolicy::roadWorks).orEmpty()
            .minByOrNull { it.distanceMeters }?.let { upcoming ->
                UpcomingRoadWorkUiState(
                    distanceMeters = upcoming.distanceMeters.roundToInt(),
                    temporarySpeedLimitKph = upcoming.roadWork.temporarySpeedLimit?.kilometersPerHour,
                    description = upcoming.roadWork.description,
                )
            },
        safetyZoneDistanceMeters = assistState?.let(presentationPolicy::safetyZones).orEmpty()
            .minByOrNull { it.distanceMeters }?.distanceMeters?.roundToInt(),
        communityReportStatus = communityReportStatus,
        communityConfirmation = assistState?.upcomingCommunityReports.orEmpty()
            .asSequence()
            .filterNot { it.report.id in dismissedCommunityEventIds }
            .filter { it.distanceMeters <= COMMUNITY_CONFIRMATION_DISTANCE_METERS }
            .minByOrNull { it.distanceMeters }?.let { upcoming ->
                CommunityConfirmationUiState(
                    eventId = upcoming.report.id,
                    type = upcoming.report.type,
                    distanceMeters = upcoming.distanceMeters.roundToInt(),
                    reportedSpeedLimitKph = upcoming.report.reportedSpeedLimit?.kilometersPerHour,
                )
            },
        roadName = assistState?.roadName ?: roadName,
        locationQuality = locationQuality,
        providerHealth = providerHealth,
        isMuted = isMuted,
        lastAnnouncement = lastAnnouncement,
        lastUpdateTime = assistState?.updatedAt ?: lastUpdateTime,
        vehicleSpeedKph = assistState?.vehicleSpeedKph ?: vehicleSpeedKph,
        extraDimEnabled = preferences.extraDimEnabled,
        keepDrivingScreenOn = preferences.keepDrivingScreenOn,
        showCurrentRoad = preferences.showCurrentRoad,
        hapticOnCriticalError = preferences.hapticOnCriticalError,
        lastError = lastError,
        lastErrorSequence = lastErrorSequence,
    )
}

/**
 * Maps the distance to the next change onto an emphasis level, for example 120 m gives HIGH, 750 m
 * gives NORMAL and 2,400 m gives LOW. A null or negative distance also gives LOW.
 */
internal fun upcomingEmphasis(distanceMeters: Int?): UpcomingEmphasis = when {
    distanceMeters == null || distanceMeters < 0 -> UpcomingEmphasis.LOW
    distanceMeters < HIGH_UPCOMING_EMPHASIS_BELOW_METERS -> UpcomingEmphasis.HIGH
    distanceMeters <= NORMAL_UPCOMING_EMPHASIS_MAXIMUM_METERS -> UpcomingEmphasis.NORMAL
    else -> UpcomingEmphasis.LOW
}

/**
 * The checks run in a fixed priority order: the session state first, then provider health, then
 * location quality, and finally the session state again.
 */
internal fun drivingStatusPresentation(uiState: DrivingUiState): DrivingStatusPresentation {
    return when (uiState.sessionState) {
        DriveSessionState.ERROR -> DrivingStatusPresentation.ERROR
        DriveSessionState.STOPPING -> DrivingStatusPresentation.STOPPING
        DriveSessionState.IDLE -> DrivingStatusPresentation.INACTIVE
        DriveSessionState.STARTING,
        DriveSessionState.ACTIVE,
        DriveSessionState.DEGRADED,
        -> when {
            // Provider health is checked before location, so an initializing provider shows
            // SEARCHING_ROUTE even for an ACTIVE session with GOOD location.
            uiState.providerHealth == ProviderHealth.INITIALIZING -> DrivingStatusPresentation.SEARCHING_ROUTE
            uiState.providerHealth == ProviderHealth.DEGRADED ||
                uiState.providerHealth == ProviderHealth.UNAVAILABLE -> DrivingStatusPresentation.MAP_UNAVAILABLE
            // Any quality other than GOOD, including UNAVAILABLE, shows the weak-GPS status once
            // the provider is healthy.
            uiState.locationQuality != LocationQuality.GOOD -> DrivingStatusPresentation.GPS_WEAK
            uiState.sessionState == DriveSessionState.ACTIVE -> DrivingStatusPresentation.ACTIVE
            // A STARTING session still shows SEARCHING_ROUTE even with a healthy provider and good
            // location, so the else branch is reached only by a DEGRADED session.
            uiState.sessionState == DriveSessionState.STARTING -> DrivingStatusPresentation.SEARCHING_ROUTE
            else -> DrivingStatusPresentation.DEGRADED
        }
    }
}
