package com.galreto.nextlimit.feature.settings.simulator

/**
 * A limit change ahead of a simulated frame; routeProgressMeters anchors it on its route.
 */
public data class SimulationUpcomingChange(
    val targetLimitKph: Int?,
    val distanceMeters: Double,
    val providerConfidence: Double?,
    val sourceRouteId: String,
    val routeProgressMeters: Double,
)
