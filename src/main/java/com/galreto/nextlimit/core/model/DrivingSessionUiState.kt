/*
 * Holds an immutable snapshot of a driving session for display, and every field has a default, so
 * a no-argument instance is idle with nothing known yet.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

/**
 * Because data class equality is structural, an identical lastError repeated only yields a
 * different state if lastErrorSequence also changes.
 */
data class DrivingSessionUiState(
    val sessionState: DriveSessionState = DriveSessionState.IDLE,
    val currentLimit: SpeedLimit? = null,
    val currentLimitIsLastKnown: Boolean = false,
    val nextLimit: SpeedLimit? = null,
    val distanceToNextLimit: Double? = null,
    val roadName: String? = null,
    val locationQuality: LocationQuality = LocationQuality.UNAVAILABLE,
    val providerHealth: ProviderHealth = ProviderHealth.INITIALIZING,
    val speechEngineState: SpeechEngineState = SpeechEngineState.INITIALIZING,
    val isMuted: Boolean = false,
    val lastAnnouncement: Announcement? = null,
    val lastUpdateTime: Instant? = null,
    val lastError: DomainError? = null,
    val lastErrorSequence: Long = 0L
)
