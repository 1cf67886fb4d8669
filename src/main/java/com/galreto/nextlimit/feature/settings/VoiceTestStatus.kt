/*
 * Lists the states a settings voice test can report, from idle through playback to its outcome.
 */
package com.galreto.nextlimit.feature.settings

/**
 * Status of a settings voice test. DRIVING_ACTIVE means the test was refused because a drive
 * session is running.
 */
enum class VoiceTestStatus {
    IDLE,
    INITIALIZING,
    SPEAKING,
    SUCCESS,
    ERROR,
    DRIVING_ACTIVE,
}
