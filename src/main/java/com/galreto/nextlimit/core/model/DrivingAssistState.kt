/*
 * Holds one immutable snapshot of driving-assist data: vehicle speed, current and upcoming limits,
 * matched road, hazards ahead and deceleration advice. Construction rejects an invalid speed, and
 * nextChange picks the nearest upcoming limit change.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

data class DrivingAssistState(
    val vehicleSpeedKph: Double?,
    val currentSpeedLimit: SpeedLimitInfo,
    val currentSpeedLimitIsLastKnown: Boolean = false,
    val upcomingChanges: List<SpeedLimitChangeInfo>,
    val matchedRoad: MatchedRoadSegment?,
    val roadName: String?,
    val confidence: ProviderConfidence,
    val updatedAt: Instant,
    val decelerationAdvice: DecelerationAdvice = DecelerationAdvice.Unknown,
    val upcomingRoadWorks: List<UpcomingRoadWork> = emptyList(),
    val upcomingSafetyZones: List<UpcomingSafetyZone> = emptyList(),
    val upcomingCommunityReports: List<UpcomingCommunityReport> = emptyList(),
    val vehiclePosition: VehicleLocation? = null,
) {
    init {
        // A null speed means unknown, while NaN, infinities or negatives such as -1.0 throw
        // IllegalArgumentException when the object is built.
        require(vehicleSpeedKph == null || (vehicleSpeedKph.isFinite() && vehicleSpeedKph >= 0.0)) {
            "vehicleSpeedKph must be null or finite and non-negative"
        }
    }

    /**
     * Recomputed on each read; it is null when upcomingChanges is empty, and when distances tie,
     * minByOrNull returns the earliest entry in list order.
     */
    val nextChange: SpeedLimitChangeInfo?
        get() = upcomingChanges.minByOrNull { it.distanceMeters }
}
