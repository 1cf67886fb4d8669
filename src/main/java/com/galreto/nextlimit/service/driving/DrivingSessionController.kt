/*
 * Entry point for the UI to start or stop driving. It checks, on the caller's thread, whether a
 * session is already running and whether precise location is granted, and then either starts
 * DrivingForegroundService as a foreground service or records the reason in the terminal store.
 * Stopping is a plain service start that carries ACTION_STOP.
 */
package com.galreto.nextlimit.service.driving

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Starts and stops the driving session from the UI: the session itself runs in
 * [DrivingForegroundService].
 */
@Singleton
class DrivingSessionController @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val permissionManager: PermissionManager,
    private val driveSessionRepository: DriveSessionRepository,
    private val terminalStore: DrivingSessionTerminalStore,
) {
    /** Without precise location no session starts; the reason is recorded as a terminal error. */
    fun startSession(): DrivingSessionStartResult {
        if (driveSessionRepository.sessionState.value.isRunning) return DrivingSessionStartResult.ALREADY_RUNNING
        return when (permissionManager.getLocationPermissionStatus(hasRequestedBefore = true, shouldShowRationale = false)) {
            LocationPermissionStatus.PRECISE -> {
                // startForegroundService obliges the service to call startForeground soon after it
                // starts, or the system stops it.
                ContextCompat.startForegroundService(context, Intent(context, DrivingForegroundService::class.java))
                DrivingSessionStartResult.REQUESTED
            }
            LocationPermissionStatus.APPROXIMATE -> {
                terminalStore.record(DomainError.Unexpected(PRECISE_LOCATION_REQUIRED))
                DrivingSessionStartResult.PRECISE_LOCATION_REQUIRED
            }
            else -> {
                terminalStore.record(DomainError.Unexpected(LOCATION_PERMISSION_MISSING))
                DrivingSessionStartResult.NOT_ALLOWED
            }
        }
    }

    /** The service ends the session, then itself. */
    fun stopSession() {
        // A plain startService: if the service is not running, this creates it only to handle the
        // stop.
        context.startService(
            Intent(context, DrivingForegroundService::class.java).setAction(DrivingForegroundService.ACTION_STOP),
        )
    }

    internal companion object {
        const val PRECISE_LOCATION_REQUIRED = "precise_location_required"
        const val LOCATION_PERMISSION_MISSING = "location_permission_missing"
    }
}
