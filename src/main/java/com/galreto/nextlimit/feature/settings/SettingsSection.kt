/*
 * Names the sections of the settings list; SettingsUiState offers all of them by default.
 */
package com.galreto.nextlimit.feature.settings

/**
 * The settings list shows its items in a fixed order, whatever the order of these entries.
 */
enum class SettingsSection {
    CREDITS,
    ANNOUNCEMENTS,
    AUDIO,
    DRIVING,
    MAP_DATA,
    PRIVACY,
    DIAGNOSTICS,
    ABOUT,
}
