/*
 * One observation of the speed limit state at observedAt: current limit and its confidence, next
 * change, road position, provider health, safety zones ahead and deceleration advice, with lists
 * empty and advice Unknown by default.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

data class SpeedLimitSnapshot(
    val currentSpeedLimit: SpeedLimit?,
    val currentSpeedLimitIsLastKnown: Boolean = false,
    val currentSpeedLimitConfidence: ProviderConfidence,
    val nextChange: SpeedLimitChange? = null,
    val roadPosition: RoadPosition? = null,
    val confidence: ProviderConfidence,
    val providerHealth: ProviderHealth,
    val observedAt: Instant,
    val upcomingSafetyZones: List<UpcomingSafetyZone> = emptyList(),
    val decelerationAdvice: DecelerationAdvice = DecelerationAdvice.Unknown,
) {
    init {
        // Only a limit that exists can be a last-known one.
        require(!currentSpeedLimitIsLastKnown || currentSpeedLimit != null) {
            "currentSpeedLimitIsLastKnown requires a currentSpeedLimit"
        }
    }
}
