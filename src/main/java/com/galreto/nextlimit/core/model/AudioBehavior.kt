/*
 * Chooses whether announcements lower other audio or pause media playback.
 */
package com.galreto.nextlimit.core.model

/**
 * Stored in preferences by name, so renaming a constant resets the setting to its default.
 */
enum class AudioBehavior {
    DUCK,
    PAUSE_MEDIA,
}
