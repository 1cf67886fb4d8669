package com.galreto.nextlimit.core.designsystem

enum class DriveStatusIndicatorState(internal val tone: StatusTone) {
    IDLE(StatusTone.NEUTRAL),
    ACTIVE(StatusTone.SUCCESS),
}
