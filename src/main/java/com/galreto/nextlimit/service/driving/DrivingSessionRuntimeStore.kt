/*
 * Contract for observing the runtime state as a flow and for changing each of its three fields
 * through a separate suspending setter.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.TripPromotionState
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/** Holds and updates the [DrivingSessionRuntimeState]. */
interface DrivingSessionRuntimeStore {
    val state: Flow<DrivingSessionRuntimeState>

    suspend fun setSessionRequested(requested: Boolean)

    suspend fun setMutedUntil(mutedUntil: Instant?)

    suspend fun setPromotionState(state: TripPromotionState)
}
