/*
 * Holds one tick of a synthetic trip and rejects malformed values at construction, so any frame
 * that exists already meets its range checks.
 */
package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth

/**
 * One immutable synthetic-trip tick.
 */
public data class SimulationFrame(
    val elapsedMs: Long,
    val vehicleSpeedKph: Double,
    val currentLimitKph: Int?,
    val upcomingChanges: List<SimulationUpcomingChange>,
    val locationQuality: LocationQuality,
    val providerHealth: ProviderHealth,
    val providerConfidence: Double?,
    val routeId: String,
) {
    /**
     * Each failing check throws IllegalArgumentException with its message, and the checks run in
     * order, so only the first violation is reported.
     */
    init {
        require(elapsedMs >= 0) { "elapsedMs must be non-negative" }
        // Zero speed is allowed, while NaN, infinities and negative speeds throw.
        require(vehicleSpeedKph.isFinite() && vehicleSpeedKph >= 0.0) {
            "vehicleSpeedKph must be finite and non-negative"
        }
        require(currentLimitKph == null || currentLimitKph > 0) {
            "currentLimitKph must be null or positive"
        }
        // Both bounds are inclusive, so 0.0 and 1.0 pass and 1.01 throws. Null is accepted as a
        // missing confidence.
        require(providerConfidence == null || (providerConfidence.isFinite() && providerConfidence in 0.0..1.0)) {
            "providerConfidence must be null or between 0.0 and 1.0"
        }
        require(routeId.isNotBlank()) { "routeId must not be blank" }
    }
}
