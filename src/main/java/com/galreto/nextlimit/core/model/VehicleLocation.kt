package com.galreto.nextlimit.core.model

import java.time.Instant

/**
 * One location fix. Values are not validated here: LocationQualityEvaluator rates out-of-range or
 * non-finite coordinates, accuracy and speed instead of rejecting them. A null speed or bearing
 * means the fix did not carry one.
 */
data class VehicleLocation(
    val latitude: Double,
    val longitude: Double,
    val speedMetersPerSecond: Double?,
    val accuracyMeters: Double,
    val bearingDegrees: Double?,
    val timestamp: Instant,
    val quality: LocationQuality,
)
