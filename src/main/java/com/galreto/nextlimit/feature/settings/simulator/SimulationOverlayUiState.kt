package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth

/**
 * Complete debug overlay state for a running simulation.
 */
public data class SimulationOverlayUiState(
    val simulatedSpeedKph: Double,
    val currentLimitKph: Int?,
    val upcomingChanges: List<SimulationUpcomingChange>,
    val candidateLimitKph: Int?,
    val candidateDistanceMeters: Double?,
    val triggerDistanceMeters: Double?,
    val lastDecision: SimulationDecisionUiState?,
    val lastSpokenAnnouncement: String?,
    val speechEvents: List<SimulationSpeechEvent> = emptyList(),
    val cooldownRemainingMs: Long,
    val providerConfidence: Double?,
    val locationQuality: LocationQuality,
    val providerHealth: ProviderHealth,
)
