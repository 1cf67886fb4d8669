package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.DriveSessionState

internal fun terminalCanFinishService(
    terminal: DrivingSessionTerminalEvent,
    previousSequence: Long,
    sessionState: DriveSessionState,
): Boolean = terminal.sequence > previousSequence && sessionState == DriveSessionState.IDLE
