package com.galreto.nextlimit.core.designsystem

enum class SpeedLimitSignState {
    CURRENT,
    UPCOMING,
    UNKNOWN,
}
