package com.galreto.nextlimit.feature.onboarding

/**
 * Status for the onboarding voice test.
 *
 * @property IDLE no test is currently active
 * @property INITIALIZING the speech engine is starting
 * @property SPEAKING speech is currently playing
 * @property SUCCESS speech completed successfully
 * @property ERROR speech failed to start or complete
 */
enum class VoiceTestStatus {
    IDLE,
    INITIALIZING,
    SPEAKING,
    SUCCESS,
    ERROR,
}
