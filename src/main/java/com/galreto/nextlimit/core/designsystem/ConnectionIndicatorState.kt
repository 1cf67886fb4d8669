package com.galreto.nextlimit.core.designsystem

enum class ConnectionIndicatorState(internal val tone: StatusTone) {
    CONNECTED(StatusTone.SUCCESS),
    CONNECTING(StatusTone.ACCENT),
    DEGRADED(StatusTone.WARNING),
    DISCONNECTED(StatusTone.DANGER),
}
