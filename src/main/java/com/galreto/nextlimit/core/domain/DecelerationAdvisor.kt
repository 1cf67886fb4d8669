/*
 * Works out when a driver should lift off the accelerator so that comfortable braking brings the
 * speed down to an upcoming target before reaching it. The advise call checks its inputs, compares
 * the two speeds, computes a braking distance that includes a constant-speed margin, and turns the
 * distance left over into an advice value. When a positive time estimate is given, it can bring
 * that release point closer.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DecelerationAdvice
import kotlin.math.min
import kotlin.math.roundToLong

class DecelerationAdvisor(
    private val comfortableDecelerationMetersPerSecondSquared: Double =
        DEFAULT_COMFORT_DECELERATION,
    private val planningMarginSeconds: Double = DEFAULT_PLANNING_MARGIN_SECONDS,
) {
    /**
     * A zero, negative or non-finite deceleration would divide by zero or flip the signs in the
     * braking formulas below.
     */
    init {
        require(comfortableDecelerationMetersPerSecondSquared.isFinite())
        require(comfortableDecelerationMetersPerSecondSquared > 0.0)
        require(planningMarginSeconds.isFinite() && planningMarginSeconds >= 0.0)
    }

    fun advise(
        currentSpeedKph: Double?,
        targetSpeedKph: Int?,
        distanceMeters: Double?,
        estimatedSeconds: Long?,
    ): DecelerationAdvice {
        // Any missing or invalid input gives Unknown rather than a guess, and speeds at or below 3
        // km/h count as not moving.
        val currentKph = currentSpeedKph?.takeIf { it.isFinite() && it > MINIMUM_MOVING_SPEED_KPH }
            ?: return DecelerationAdvice.Unknown
        val targetKph = targetSpeedKph?.takeIf { it > 0 } ?: return DecelerationAdvice.Unknown
        val distance = distanceMeters?.takeIf { it.isFinite() && it >= 0.0 }
            ?: return DecelerationAdvice.Unknown
        // Within 2 km/h of the target no slowdown is advised, so 52 km/h toward 50 gives
        // NotNeeded.
        if (currentKph <= targetKph + SPEED_TOLERANCE_KPH) {
            return DecelerationAdvice.NotNeeded
        }

        val currentMetersPerSecond = currentKph / KILOMETERS_PER_HOUR_PER_METER_PER_SECOND
        val targetMetersPerSecond = targetKph / KILOMETERS_PER_HOUR_PER_METER_PER_SECOND
        val brakingSeconds = (currentMetersPerSecond - targetMetersPerSecond) /
            comfortableDecelerationMetersPerSecondSquared
        val constantSpeedDuringMarginMeters =
            currentMetersPerSecond * planningMarginSeconds
        // For example, 90 km/h is 25 m/s and 50 km/h is about 13.89 m/s. With the defaults, (625 −
        // 192.9) / 0.7 ≈ 617 m, plus 25 × 2 = 50 m of margin, gives about 667 m.
        val brakingDistanceMeters =
            (currentMetersPerSecond * currentMetersPerSecond - targetMetersPerSecond * targetMetersPerSecond) /
                (2.0 * comfortableDecelerationMetersPerSecondSquared) +
                constantSpeedDuringMarginMeters

        if (brakingDistanceMeters >= distance) return DecelerationAdvice.InsufficientDistance

        // The release point is the nearer of the spare distance and the spare time converted to
        // meters at current speed. Without a positive time estimate, only the distance counts.
        val releaseInMeters = min(
            distance - brakingDistanceMeters,
            estimatedSeconds
                ?.takeIf { it > 0 }
                ?.let { seconds ->
                    val releaseInSeconds = seconds - brakingSeconds - planningMarginSeconds
                    // This returns from advise itself, not just from the lambda.
                    if (releaseInSeconds <= 0.0) return DecelerationAdvice.InsufficientDistance
                    releaseInSeconds * currentMetersPerSecond
                }
                ?: Double.POSITIVE_INFINITY,
        )

        // Within 25 m of the release point, the driver is told to release immediately.
        return if (releaseInMeters <= RELEASE_NOW_DISTANCE_METERS) {
            DecelerationAdvice.ReleaseNow
        } else {
            DecelerationAdvice.ReleaseIn(
                distanceMeters = releaseInMeters,
                seconds = (releaseInMeters / currentMetersPerSecond).roundToLong()
                    .coerceAtLeast(0),
            )
        }
    }

    private companion object {
        const val DEFAULT_COMFORT_DECELERATION = 0.35
        const val DEFAULT_PLANNING_MARGIN_SECONDS = 2.0
        const val KILOMETERS_PER_HOUR_PER_METER_PER_SECOND = 3.6
        const val MINIMUM_MOVING_SPEED_KPH = 3.0
        const val SPEED_TOLERANCE_KPH = 2.0
        const val RELEASE_NOW_DISTANCE_METERS = 25.0
    }
}
