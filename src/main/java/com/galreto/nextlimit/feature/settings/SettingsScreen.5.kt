package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.SettingsRow
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.UserPreferences
import java.util.Locale

/**
 * All five switches share one enabled flag, so turning it off disables the whole driving group at
 * once. A divider sits between each pair of rows.
 */
@Composable
private fun ColumnScope.DrivingSettingsContent(
    preferences: UserPreferences,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    // Each callback is wrapped in remember(onAction) so the row gets the same lambda instance
    // across recompositions. A new lambda is built only when onAction changes, and the same
    // pattern repeats for every switch below.
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_keep_screen_on_title),
        description = stringResource(R.string.settings_keep_screen_on_description),
        checked = preferences.keepDrivingScreenOn,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetKeepDrivingScreenOn(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_extra_dim_title),
        description = stringResource(R.string.settings_extra_dim_description),
        checked = preferences.extraDimEnabled,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetExtraDimEnabled(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_auto_open_title),
        description = stringResource(R.string.settings_auto_open_description),
        checked = preferences.autoOpenDrivingScreen,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetAutoOpenDrivingScreen(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_show_road_title),
        description = stringResource(R.string.settings_show_road_description),
        checked = preferences.showCurrentRoad,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetShowCurrentRoad(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_critical_haptic_title),
        description = stringResource(R.string.settings_critical_haptic_description),
        checked = preferences.hapticOnCriticalError,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetHapticOnCriticalError(checked)) }
        },
    )
}

@Composable
private fun MapSettings(
    language: SpeechLanguage,
    onClick: () -> Unit,
) {
    // The language name is rendered in the device's current default locale, not in the speech
    // language itself.
    val displayLocale = Locale.getDefault()
    SettingsGroup(
        title = stringResource(R.string.settings_map_data),
        description = stringResource(R.string.settings_map_data_description),
    ) {
        // This row only displays the speech language, as its flag followed by its localized name,
        // and has no click action.
        PreferenceInfoRow(
            title = stringResource(R.string.settings_application_language_title),
            description = stringResource(R.string.settings_application_language_description),
            value = "${language.flagEmoji} ${language.displayName(displayLocale)}",
        )
        PreferenceDivider()
        SettingsRow(
            title = stringResource(R.string.settings_map_manage_title),
            modifier = Modifier.fillMaxWidth(),
            description = stringResource(R.string.settings_map_manage_description),
            onClick = onClick,
        ) {
            // contentDescription is null because the arrow is decorative, so screen readers skip
            // it and rely on the row's own text.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
            )
        }
    }
}

@Composable
internal fun PrivacySettings() {
    SettingsGroup(
        title = stringResource(R.string.settings_privacy),
        description = stringResource(R.string.settings_privacy_description),
    ) {
    }
}

@Composable
private fun NavigationSettings(
    title: String,
    description: String,
    rowTitle: String,
    rowDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The caller supplies all the text, so this one group serves any section with a single
    // navigation row.
    SettingsGroup(title, description) {
        SettingsRow(
            title = rowTitle,
            modifier = Modifier.fillMaxWidth(),
            description = rowDescription,
            enabled = enabled,
            onClick = onClick,
        ) {
            // This decorative chevron marks the row as navigation and has no spoken description of
            // its own.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
            )
        }
    }
}
