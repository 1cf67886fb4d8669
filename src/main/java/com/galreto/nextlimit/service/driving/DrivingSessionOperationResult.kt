/*
 * Closed set of outcomes a driving session operation reports; being sealed, a when over it needs
 * no else branch.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState

/** Outcome of a driving session operation. */
sealed interface DrivingSessionOperationResult {
    data class Started(val state: DriveSessionState) : DrivingSessionOperationResult

    data class AlreadyRunning(val state: DriveSessionState) : DrivingSessionOperationResult

    data object Stopped : DrivingSessionOperationResult

    data object AlreadyStopped : DrivingSessionOperationResult

    data object NothingToRecover : DrivingSessionOperationResult

    data class Recovered(val state: DriveSessionState) : DrivingSessionOperationResult

    /**
     * Only variant with a DomainError; the data objects carry nothing and the other classes carry
     * a DriveSessionState.
     */
    data class Failed(val error: DomainError) : DrivingSessionOperationResult
}
