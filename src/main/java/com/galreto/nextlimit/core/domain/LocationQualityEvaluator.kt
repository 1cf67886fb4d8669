/*
 * Grades how trustworthy a vehicle location fix is. The fix is checked on four separate grounds:
 * coordinate range, age relative to the supplied clock, reported accuracy and reported speed.
 * evaluate returns the largest of the four grades in LocationQuality's own ordering, so the grades
 * are combined rather than any one being chosen. All thresholds are file-level constants.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import java.time.Duration
import java.time.Instant

class LocationQualityEvaluator {
    /**
     * Passing now in, rather than reading the clock here, keeps the result repeatable for a given
     * fix and instant.
     */
    fun evaluate(location: VehicleLocation, now: Instant): LocationQuality =
        maxOf(
            evaluateCoordinates(location),
            evaluateAge(location.timestamp, now),
            evaluateAccuracy(location.accuracyMeters),
            evaluateSpeed(location.speedMetersPerSecond),
        )

    private fun evaluateCoordinates(location: VehicleLocation): LocationQuality {
        // A latitude or longitude that is NaN, infinite or outside the geographic range makes the
        // whole fix UNAVAILABLE.
        val latitudeValid = location.latitude.isFinite() && location.latitude in MINIMUM_LATITUDE_DEGREES..MAXIMUM_LATITUDE_DEGREES
        val longitudeValid = location.longitude.isFinite() && location.longitude in MINIMUM_LONGITUDE_DEGREES..MAXIMUM_LONGITUDE_DEGREES
        return if (latitudeValid && longitudeValid) LocationQuality.GOOD else LocationQuality.UNAVAILABLE
    }

    private fun evaluateAge(timestamp: Instant, now: Instant): LocationQuality {
        // The age is negative when the timestamp lies after now. A small lead still grades GOOD: a
        // fix 4 s ahead has age -4 s, which passes the <= 3 s test. A fix 7 s ahead has age -7 s,
        // which is below -5 s and grades POOR.
        val age = Duration.between(timestamp, now)
        return when {
            // Timestamps lying too far in the future are not trusted.
            age < MAXIMUM_FUTURE_OFFSET.negated() -> LocationQuality.POOR
            age <= GOOD_MAXIMUM_AGE -> LocationQuality.GOOD
            // For example, a 12 s old fix misses both the GOOD and REDUCED bounds and grades POOR,
            // and a 31 s old fix grades UNAVAILABLE.
            age <= REDUCED_MAXIMUM_AGE -> LocationQuality.REDUCED
            age <= POOR_MAXIMUM_AGE -> LocationQuality.POOR
            else -> LocationQuality.UNAVAILABLE
        }
    }

    private fun evaluateAccuracy(accuracyMeters: Double): LocationQuality =
        when {
            // A NaN, infinite or negative accuracy cannot be ranked, so it is rejected outright. A
            // fix reported at 40 m grades REDUCED.
            !accuracyMeters.isFinite() || accuracyMeters < 0.0 -> LocationQuality.UNAVAILABLE
            accuracyMeters <= GOOD_MAXIMUM_ACCURACY_METERS -> LocationQuality.GOOD
            accuracyMeters <= REDUCED_MAXIMUM_ACCURACY_METERS -> LocationQuality.REDUCED
            accuracyMeters <= POOR_MAXIMUM_ACCURACY_METERS -> LocationQuality.POOR
            else -> LocationQuality.UNAVAILABLE
        }

    private fun evaluateSpeed(speedMetersPerSecond: Double?): LocationQuality =
        when {
            // A fix that reports no speed is not penalised.
            speedMetersPerSecond == null -> LocationQuality.GOOD
            !speedMetersPerSecond.isFinite() || speedMetersPerSecond < 0.0 -> LocationQuality.UNAVAILABLE
            // Speeds above 100 m/s are treated as implausible, so a fix reporting 120 m/s grades
            // POOR.
            speedMetersPerSecond > MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND -> LocationQuality.POOR
            else -> LocationQuality.GOOD
        }

    private companion object {
        const val MINIMUM_LATITUDE_DEGREES = -90.0
        const val MAXIMUM_LATITUDE_DEGREES = 90.0
        const val MINIMUM_LONGITUDE_DEGREES = -180.0
        const val MAXIMUM_LONGITUDE_DEGREES = 180.0
    }
}

/**
 * Every bound is inclusive, so a value exactly on a bound keeps the better grade. For example, an
 * accuracy of exactly 15.0 m grades GOOD.
 */
private const val GOOD_MAXIMUM_AGE_SECONDS = 3L
private const val REDUCED_MAXIMUM_AGE_SECONDS = 10L
private const val POOR_MAXIMUM_AGE_SECONDS = 30L
private const val MAXIMUM_FUTURE_OFFSET_SECONDS = 5L
private const val GOOD_MAXIMUM_ACCURACY_METERS = 15.0
private const val REDUCED_MAXIMUM_ACCURACY_METERS = 50.0
private const val POOR_MAXIMUM_ACCURACY_METERS = 200.0
private const val MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND = 100.0

/**
 * These Duration values are built once when the file is initialised, so evaluateAge can compare
 * against them directly.
 */
private val GOOD_MAXIMUM_AGE: Duration = Duration.ofSeconds(GOOD_MAXIMUM_AGE_SECONDS)
private val REDUCED_MAXIMUM_AGE: Duration = Duration.ofSeconds(REDUCED_MAXIMUM_AGE_SECONDS)
private val POOR_MAXIMUM_AGE: Duration = Duration.ofSeconds(POOR_MAXIMUM_AGE_SECONDS)
private val MAXIMUM_FUTURE_OFFSET: Duration = Duration.ofSeconds(MAXIMUM_FUTURE_OFFSET_SECONDS)
