/*
 * Replay lifecycle states, with LIVE_GPS as the default in GpsReplayState.
 */
package com.galreto.nextlimit.core.model

enum class GpsReplayStatus {
    LIVE_GPS,
    EMPTY,
    READY,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR,
}
