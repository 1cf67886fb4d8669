/*
 * Controls trace replay: a trace is loaded from a document or the built-in trip, then played,
 * paused or restarted, with progress published through state.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.GpsReplayPlaybackSpeed
import com.galreto.nextlimit.core.model.GpsReplayState
import kotlinx.coroutines.flow.StateFlow

/**
 * Switches the location source between live GPS and a replayed trace.
 */
interface GpsReplayController {
    val state: StateFlow<GpsReplayState>

    suspend fun importDocument(documentUri: String): Result<Unit>

    suspend fun loadBuiltInTrip(): Result<Unit>

    /**
     * Play and the two load methods report failure through Result; pause, restart and useLiveGps
     * return nothing.
     */
    suspend fun play(speed: GpsReplayPlaybackSpeed): Result<Unit>

    suspend fun pause()

    suspend fun restart()

    suspend fun useLiveGps()
}
