/*
 * Describes a time-bounded road works area located by road segments, outline points or both.
 * isActiveAt checks the validity window, and appliesTo adds segment and direction matching on top
 * of it.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

/**
 * Road works from the dynamic road data, built like TemporarySpeedRestriction. A null
 * temporarySpeedLimit means the works impose no specific limit.
 */
data class RoadWorkZone(
    val id: String,
    val segmentIds: Set<String>,
    val geometry: List<GeoCoordinate> = emptyList(),
    val temporarySpeedLimit: SpeedLimit? = null,
    val description: String? = null,
    val direction: TravelDirection? = null,
    val validFrom: Instant,
    val validUntil: Instant,
    val source: DynamicRoadDataSource,
    val confidence: ProviderConfidence,
    val updatedAt: Instant
) {
    init {
        // A blank id throws IllegalArgumentException.
        require(id.isNotBlank())
        // The zone must be locatable by at least one segment id or one geometry point.
        require(segmentIds.isNotEmpty() || geometry.isNotEmpty())
        // Equal bounds fail too, so the window is never empty: the same instant t as validFrom and
        // validUntil throws.
        require(validUntil.isAfter(validFrom))
    }
    /**
     * Active from validFrom inclusive up to validUntil exclusive.
     */
    fun isActiveAt(now: Instant): Boolean = (now.isAfter(validFrom) || now == validFrom) && now.isBefore(validUntil)
    /**
     * A null direction matches both ways; geometry-only zones, with empty segmentIds, never match
     * here.
     */
    fun appliesTo(segmentId: String, travelDirection: TravelDirection, now: Instant): Boolean = segmentId in segmentIds && isActiveAt(now) && (direction == null || direction == travelDirection)
}
