/*
 * Holds the user's settings as an immutable value whose defaults give a ready-to-use
 * configuration. The init block checks every constructor call, including those made through the
 * data class copy(), so an out-of-range value throws IllegalArgumentException and no invalid
 * instance can exist.
 */
package com.galreto.nextlimit.core.model

/**
 * Speech-rate bounds are inclusive; the default rate of 1.15 lies inside them.
 */
private const val MINIMUM_SPEECH_RATE = 0.85

private const val MAXIMUM_SPEECH_RATE = 1.20

/**
 * Simulation-speed bounds are inclusive, so 0 is an accepted speed.
 */
private const val MINIMUM_SIMULATION_SPEED_KPH = 0

private const val MAXIMUM_SIMULATION_SPEED_KPH = 200

/** User-configurable settings for announcements, speech, display, onboarding, debugging and offline updates. */
data class UserPreferences(
    val voiceAnnouncementsEnabled: Boolean = true,
    val developerMessagesEnabled: Boolean = true,
    val developerMessageVariantIndex: Int = 0,
    val announcementPolicy: AnnouncementPolicy = AnnouncementPolicy(),
    val audioBehavior: AudioBehavior = AudioBehavior.DUCK,
    val speechStyle: SpeechStyle = SpeechStyle.NORMAL,
    val speechLanguage: SpeechLanguage = SpeechLanguage.FRENCH,
    val applicationLanguageSelected: Boolean = false,
    val speechVoiceId: String? = null,
    val speechRate: Double = 1.15,
    val keepDrivingScreenOn: Boolean = false,
    val extraDimEnabled: Boolean = false,
    val autoOpenDrivingScreen: Boolean = true,
    val showCurrentRoad: Boolean = true,
    val hapticOnCriticalError: Boolean = true,
    val onboardingCompleted: Boolean = false,
    val locationPermissionRequested: Boolean = false,
    val debugFakeProviderEnabled: Boolean = false,
    val debugSimulationSpeedKph: Int = 90,
    val debugDiagnosticOverlayEnabled: Boolean = false,
    val offlineAutomaticUpdatesEnabled: Boolean = false,
    val offlineUpdateNetworkPolicy: OfflineUpdateNetworkPolicy = OfflineUpdateNetworkPolicy.WIFI_ONLY,
) {
    init {
        // Zero is a valid index; only negative values are rejected.
        require(developerMessageVariantIndex >= 0) {
            "developerMessageVariantIndex must be non-negative"
        }
        // A null voice id passes unchecked; an empty or whitespace-only id throws.
        speechVoiceId?.let { voiceId -> require(voiceId.isNotBlank()) { "speechVoiceId must be null or non-blank" } }
        // Doubles are compared directly: 1.20 passes, while 1.21 or 0.84 throws.
        require(speechRate in MINIMUM_SPEECH_RATE..MAXIMUM_SPEECH_RATE) {
            "speechRate must be between $MINIMUM_SPEECH_RATE and $MAXIMUM_SPEECH_RATE"
        }
        // A value of 200 passes; 201 or -1 throws.
        require(debugSimulationSpeedKph in MINIMUM_SIMULATION_SPEED_KPH..MAXIMUM_SIMULATION_SPEED_KPH) {
            "debugSimulationSpeedKph must be between $MINIMUM_SIMULATION_SPEED_KPH and $MAXIMUM_SIMULATION_SPEED_KPH"
        }
    }
}
