package com.galreto.nextlimit.feature.dashboard

import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState

/**
 * Defaults give an idle, disconnected dashboard with every subsystem READY and no limit, distance,
 * road name or error set.
 */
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
     * Either condition alone is enough: a READY map still reports initializing while the session
     * is STARTING, and an INITIALIZING map does so in any session state.
     */
    val isInitializing: Boolean
        get() = sessionState == DriveSessionState.STARTING ||
            mapStatus == DashboardSystemStatus.INITIALIZING
}
