package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.TripPromotionState
import java.time.Instant

/**
 * Runtime state of the driving session: whether a session was requested, the mute deadline and the
 * trip promotion state.
 */
data class DrivingSessionRuntimeState(
    val sessionRequested: Boolean = false,
    val mutedUntil: Instant? = null,
    val promotion: TripPromotionState = TripPromotionState(),
)
