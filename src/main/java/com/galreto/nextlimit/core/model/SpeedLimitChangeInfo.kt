/*
 * Pairs a non-null limit with its segment id, and rejects non-finite or negative distances and
 * negative seconds.
 */
package com.galreto.nextlimit.core.model

data class SpeedLimitChangeInfo(
    val speedLimit: SpeedLimitInfo,
    val distanceMeters: Double,
    val estimatedSeconds: Long?,
    val segmentId: String,
    val confidence: ProviderConfidence,
) {
    init {
        require(distanceMeters.isFinite() && distanceMeters >= 0.0)
        require(estimatedSeconds == null || estimatedSeconds >= 0)
    }
}
