/*
 * Builds the dashboard's display model from a drive session state and an optional speed-limit
 * snapshot, then lets live runtime readings refine its status indicators. dashboardUiState
 * computes a baseline in which one status derived from the session state feeds position and audio.
 * The map status follows the snapshot's provider health only while the session is active or
 * degraded. withRuntimeStatuses is applied to that baseline to recompute position, map and audio
 * from location quality, provider health and speech engine state, and it leaves idle and stopping
 * sessions untouched. Private mappers convert each source enum into a DashboardSystemStatus.
 */
package com.galreto.nextlimit.feature.dashboard

import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UserPreferences

import kotlin.math.roundToInt

data class DashboardUiState(
    val sessionState: DriveSessionState = DriveSessionState.IDLE,
    val carConnectionState: CarConnectionState = CarConnectionState.DISCONNECTED,
    val hasPreciseLocationPermission: Boolean = true,
    val extraDimEnabled: Boolean = false,
    val showCurrentRoad: Boolean = true,
    val voiceAnnouncementsEnabled: Boolean = true,
    val positionStatus: DashboardSystemStatus = DashboardSystemStatus.READY,
    val mapStatus: DashboardSystemStatus = DashboardSystemStatus.READY,
    val audioStatus: DashboardSystemStatus = DashboardSystemStatus.READY,
    val currentLimitKph: Int? = null,
    val upcomingLimitKph: Int? = null,
    val upcomingDistanceMeters: Int? = null,
    val roadName: String? = null,
    val lastError: DomainError? = null,
    val lastErrorSequence: Long = 0
) {
    /**
     * This is true while the session is starting or the map is still initializing. For example, an
     * ACTIVE session whose map status is INITIALIZING reports true.
     */
    val isInitializing: Boolean
        get() = sessionState == DriveSessionState.STARTING ||
            mapStatus == DashboardSystemStatus.INITIALIZING
}

fun dashboardUiState(
    sessionState: DriveSessionState,
    snapshot: SpeedLimitSnapshot?,
    carConnectionState: CarConnectionState = CarConnectionState.DISCONNECTED,
    hasPreciseLocationPermission: Boolean = true,
    preferences: UserPreferences = UserPreferences(),
): DashboardUiState {
    val systemStatus = sessionState.sharedSystemStatus()
    // While the session is ACTIVE or DEGRADED, a missing snapshot or missing provider health shows
    // WARNING rather than READY.
    val providerStatus = when (sessionState) {
        DriveSessionState.ACTIVE,
        DriveSessionState.DEGRADED,
        -> snapshot?.providerHealth.toDashboardStatus()
        else -> systemStatus
    }
    val speechStatus = systemStatus
    // Missing precise permission outranks everything else. An active session whose snapshot has no
    // road position warns, so ACTIVE without roadPosition gives WARNING for position while audio
    // stays READY.
    val effectiveSystemStatus = when {
        !hasPreciseLocationPermission -> DashboardSystemStatus.ERROR
        sessionState.hasActiveSession && snapshot?.roadPosition == null -> DashboardSystemStatus.WARNING
        else -> systemStatus
    }
    return DashboardUiState(
        sessionState = sessionState,
        carConnectionState = carConnectionState,
        hasPreciseLocationPermission = hasPreciseLocationPermission,
        extraDimEnabled = preferences.extraDimEnabled,
        showCurrentRoad = preferences.showCurrentRoad,
        voiceAnnouncementsEnabled = preferences.voiceAnnouncementsEnabled,
        positionStatus = effectiveSystemStatus,
        mapStatus = providerStatus,
        audioStatus = speechStatus,
        currentLimitKph = snapshot?.currentSpeedLimit?.kilometersPerHour,
        upcomingLimitKph = snapshot?.nextChange?.speedLimit?.kilometersPerHour,
        upcomingDistanceMeters = snapshot?.nextChange?.distanceMeters?.roundToInt(),
        roadName = snapshot?.roadPosition?.roadName,
    )
}

fun DashboardUiState.withRuntimeStatuses(
    runtime: DrivingSessionUiState,
): DashboardUiState {
    // Idle and stopping sessions keep their baseline statuses, so runtime readings cannot relight
    // the indicators then.
    if (sessionState == DriveSessionState.IDLE || sessionState == DriveSessionState.STOPPING) {
        return this
    }
    return copy(
        positionStatus = when {
            !hasPreciseLocationPermission -> DashboardSystemStatus.ERROR
            // Reduced accuracy still counts as ready. UNAVAILABLE shows INITIALIZING only during
            // STARTING, and any other case falls through to WARNING.
            runtime.locationQuality == LocationQuality.GOOD ||
                runtime.locationQuality == LocationQuality.REDUCED -> DashboardSystemStatus.READY
            runtime.locationQuality == LocationQuality.UNAVAILABLE &&
                sessionState == DriveSessionState.STARTING -> DashboardSystemStatus.INITIALIZING
            else -> DashboardSystemStatus.WARNING
        },
        mapStatus =
            if (sessionState == DriveSessionState.STARTING &&
                runtime.providerHealth != ProviderHealth.READY
            ) {
                DashboardSystemStatus.INITIALIZING
            } else {
                runtime.providerHealth.toDashboardStatus()
            },
        audioStatus = when {
            // With voice announcements off, audio reads READY whatever the speech engine reports.
            !voiceAnnouncementsEnabled -> DashboardSystemStatus.READY
            else -> runtime.speechEngineState.toDashboardStatus()
        },
    )
}

val DriveSessionState.hasActiveSession: Boolean
    get() = this == DriveSessionState.ACTIVE || this == DriveSessionState.DEGRADED

/**
 * STARTING and STOPPING both map to INITIALIZING, while DEGRADED maps to WARNING.
 */
private fun DriveSessionState.sharedSystemStatus(): DashboardSystemStatus = when (this) {
    DriveSessionState.IDLE,
    DriveSessionState.ACTIVE,
    -> DashboardSystemStatus.READY
    DriveSessionState.DEGRADED -> DashboardSystemStatus.WARNING
    DriveSessionState.STARTING,
    DriveSessionState.STOPPING,
    -> DashboardSystemStatus.INITIALIZING
    DriveSessionState.ERROR -> DashboardSystemStatus.ERROR
}

/**
 * Null health is reported as WARNING, the same as DEGRADED.
 */
private fun ProviderHealth?.toDashboardStatus(): DashboardSystemStatus = when (this) {
    null -> DashboardSystemStatus.WARNING
    ProviderHealth.READY -> DashboardSystemStatus.READY
    ProviderHealth.INITIALIZING -> DashboardSystemStatus.INITIALIZING
    ProviderHealth.DEGRADED -> DashboardSystemStatus.WARNING
    ProviderHealth.UNAVAILABLE -> DashboardSystemStatus.ERROR
}

private fun SpeechEngineState.toDashboardStatus(): DashboardSystemStatus = when (this) {
    SpeechEngineState.INITIALIZING -> DashboardSystemStatus.INITIALIZING
    SpeechEngineState.READY -> DashboardSystemStatus.READY
    SpeechEngineState.LANGUAGE_UNAVAILABLE,
    SpeechEngineState.ENGINE_ERROR,
    -> DashboardSystemStatus.ERROR
}
