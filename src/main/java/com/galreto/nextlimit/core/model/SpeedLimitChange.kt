/*
 * Describes a speed-limit change at some distance away, where speedLimit may be null, and
 * validates distance and estimated time when it is built.
 */
package com.galreto.nextlimit.core.model

data class SpeedLimitChange(
    val speedLimit: SpeedLimit?,
    val distanceMeters: Double,
    val confidence: ProviderConfidence,
    val roadPosition: RoadPosition? = null,
    val estimatedSeconds: Long? = null,
    val source: SpeedLimitSource = SpeedLimitSource.UNKNOWN,
) {
    init {
        // Zero passes, while NaN and infinities fail.
        require(distanceMeters.isFinite() && distanceMeters >= 0) {
            "distanceMeters must be a finite positive value"
        }
        require(estimatedSeconds == null || estimatedSeconds >= 0) {
            "estimatedSeconds must be null or positive"
        }
    }
}
