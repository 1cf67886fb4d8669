package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Instant

/**
 * Holds the inputs together with a single now.
 */
internal data class DecisionInput(
    val motion: VehicleMotion,
    val snapshot: SpeedLimitSnapshot,
    val preferences: AnnouncementPreferences,
    val now: Instant,
)
