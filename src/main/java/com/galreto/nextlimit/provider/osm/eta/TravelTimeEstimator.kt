/*
 * Divides distance by speed and rounds to the nearest second, returning null for unusable input
 * instead of a misleading time.
 */
package com.galreto.nextlimit.provider.osm.eta

import javax.inject.Inject
import kotlin.math.roundToLong

private const val MINIMUM_MOVING_SPEED_METERS_PER_SECOND = 1.0

/**
 * Time to cover a distance at the current speed; no estimate while the speed is unknown or the
 * vehicle is barely moving.
 */
class TravelTimeEstimator @Inject constructor() {
    fun estimateSeconds(distanceMeters: Double, speedMetersPerSecond: Double?): Long? {
        val speed = speedMetersPerSecond
            ?.takeIf { it.isFinite() && it >= MINIMUM_MOVING_SPEED_METERS_PER_SECOND }
            ?: return null
        if (!distanceMeters.isFinite() || distanceMeters < 0.0) return null
        // E.g. 250 m at 12 m/s is 20.8 s, rounded to 21.
        return (distanceMeters / speed).roundToLong()
    }
}
