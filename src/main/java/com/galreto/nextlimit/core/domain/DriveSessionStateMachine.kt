/*
 * Checks a requested session state against a fixed table of successors and returns either the
 * target or the unchanged current state. Callers compare the result with the target to learn
 * whether the move was refused, since a refusal raises no error.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DriveSessionState

/**
 * Allowed session transitions. A refused transition leaves the session in its current state.
 */
class DriveSessionStateMachine {
    fun transition(current: DriveSessionState, target: DriveSessionState): DriveSessionState =
        if (current == target || target in allowedTargets(current)) target else current

    private fun allowedTargets(state: DriveSessionState): Set<DriveSessionState> = when (state) {
        DriveSessionState.IDLE -> setOf(DriveSessionState.STARTING)
        DriveSessionState.STARTING -> setOf(
            DriveSessionState.ACTIVE,
            DriveSessionState.DEGRADED,
            DriveSessionState.STOPPING,
            DriveSessionState.ERROR,
        )
        DriveSessionState.ACTIVE -> setOf(
            DriveSessionState.DEGRADED,
            DriveSessionState.STOPPING,
            DriveSessionState.ERROR,
        )
        DriveSessionState.DEGRADED -> setOf(
            DriveSessionState.ACTIVE,
            DriveSessionState.STOPPING,
            DriveSessionState.ERROR,
        )
        DriveSessionState.STOPPING -> setOf(DriveSessionState.IDLE, DriveSessionState.ERROR)
        // ERROR can restart directly through STARTING without passing IDLE.
        DriveSessionState.ERROR -> setOf(DriveSessionState.IDLE, DriveSessionState.STARTING)
    }
}
