/*
 * Builds the dashboard screen state from five sources: the session state, the latest snapshot, a
 * locally held precise-location flag, user preferences and car connection state. It then overlays
 * the runtime source's statuses and last error. The permission flag changes only when
 * refreshLocationPermission runs, which canStartSession also calls.
 */
package com.galreto.nextlimit.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.CarConnectionMonitor
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DriveSessionState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DashboardViewModel @Inject constructor(
    private val driveSessionRepository: DriveSessionRepository,
    private val permissionManager: PermissionManager,
    userPreferencesRepository: UserPreferencesRepository,
    carConnectionMonitor: CarConnectionMonitor,
    drivingSessionUiStateSource: DrivingSessionUiStateSource,
) : ViewModel() {
    /**
     * This is read from the permission manager once at construction and is never observed, so a
     * grant made later stays invisible until refreshLocationPermission re-reads it.
     */
    private val hasPreciseLocationPermission = MutableStateFlow(
        permissionManager.hasPreciseLocationPermission(),
    )

    /**
     * Emits only after all five sources have emitted once, then again whenever any of them
     * changes.
     */
    private val baseUiState = combine(
        driveSessionRepository.sessionState,
        driveSessionRepository.latestSnapshot,
        hasPreciseLocationPermission,
        userPreferencesRepository.preferences,
        carConnectionMonitor.connectionState,
    ) { sessionState, snapshot, hasPreciseGrant, preferences, carConnectionState ->
        dashboardUiState(
            sessionState = sessionState,
            snapshot = snapshot,
            carConnectionState = carConnectionState,
            hasPreciseLocationPermission = hasPreciseGrant,
            preferences = preferences,
        )
    }

    /**
     * The copy after withRuntimeStatuses makes the runtime source's lastError and
     * lastErrorSequence replace the base state's values. Upstreams stop five seconds after the
     * last collector leaves. Until the first combined emission, collectors see the initial value,
     * built from current values with the car taken as disconnected.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        baseUiState,
        drivingSessionUiStateSource.uiState,
    ) { baseState, runtimeUiState ->
        baseState.withRuntimeStatuses(runtimeUiState).copy(
            lastError = runtimeUiState.lastError,
            lastErrorSequence = runtimeUiState.lastErrorSequence,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS),
        initialValue = dashboardUiState(
            sessionState = driveSessionRepository.sessionState.value,
            snapshot = driveSessionRepository.latestSnapshot.value,
            carConnectionState = CarConnectionState.DISCONNECTED,
            hasPreciseLocationPermission = hasPreciseLocationPermission.value,
        ).copy(
            lastError = drivingSessionUiStateSource.uiState.value.lastError,
            lastErrorSequence = drivingSessionUiStateSource.uiState.value.lastErrorSequence,
        ),
    )

    fun refreshLocationPermission() {
        // A changed value re-runs the combine chain, while an equal value emits nothing.
        hasPreciseLocationPermission.value = permissionManager.hasPreciseLocationPermission()
    }

    fun canStartSession(): Boolean {
        if (driveSessionRepository.sessionState.value != DriveSessionState.IDLE) {
            return false
        }
        // If the flag was false at construction and the user granted precise location in settings,
        // this call makes the method return true.
        refreshLocationPermission()
        return hasPreciseLocationPermission.value
    }

    private companion object {
        const val STOP_TIMEOUT_MILLIS = 5_000L
    }
}
