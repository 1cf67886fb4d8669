/*
 * Holds one community-submitted road report with vote counts, and decides whether it applies to a
 * given segment or way, travel direction and moment; the constructor rejects inconsistent reports.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

data class CommunityRoadReport(
    val id: String,
    val position: GeoCoordinate,
    val segmentId: String?,
    val direction: TravelDirection?,
    val type: CommunityReportType,
    val reportedSpeedLimit: SpeedLimit?,
    val detectedSpeedLimit: SpeedLimit?,
    val timestamp: Instant,
    val status: CommunityReportStatus = CommunityReportStatus.PENDING,
    val regionId: String? = null,
    val osmWayId: Long? = null,
    val confidence: ProviderConfidence? = null,
    val reports: Int = 1,
    val confirmations: Int = 0,
    val disputes: Int = 0,
    val validUntil: Instant? = null,
    val updatedAt: Instant? = null,
) {
    init {
        require(id.isNotBlank())
        // A NEW_SPEED_LIMIT report must carry its proposed limit; other types may leave it null.
        require(type != CommunityReportType.NEW_SPEED_LIMIT || reportedSpeedLimit != null)
        require(reports >= 0 && confirmations >= 0 && disputes >= 0)
    }

    fun appliesTo(segmentId: String, osmWayId: Long, travelDirection: TravelDirection, now: Instant): Boolean {
        // Only PENDING or CONFIRMED reports count, and a null validUntil never expires; with
        // validUntil 10:00 and now 10:00, isBefore is false, so the report no longer applies.
        if (status !in ACTIVE_STATUSES || validUntil?.let(now::isBefore) == false) return false
        val sameFeature = this.segmentId == segmentId || this.osmWayId == osmWayId
        // A report without a direction applies to both directions of the matched feature.
        val reportDirection = direction ?: return sameFeature
        return sameFeature && reportDirection == travelDirection
    }

    private companion object {
        val ACTIVE_STATUSES = setOf(CommunityReportStatus.PENDING, CommunityReportStatus.CONFIRMED)
    }
}
