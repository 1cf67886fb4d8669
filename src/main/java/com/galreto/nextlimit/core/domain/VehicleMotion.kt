package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.LocationQuality
import java.time.Instant

/**
 * A usable speed reading with the time of its fix and the fix's quality.
 */
data class VehicleMotion(
    val speedMetersPerSecond: Double,
    val observedAt: Instant,
    val locationQuality: LocationQuality,
)
