package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard

// Builds the list items of the settings screen: the header, then one item per visible section,
// and the debug options when they are enabled.
internal fun LazyListScope.settingsItems(
    uiState: SettingsUiState,
    onBackClick: () -> Unit,
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
    onAction: (SettingsAction) -> Unit,
) {
    item(key = "header") {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
            SettingsScreenHeader(
                title = stringResource(R.string.settings_title),
                modifier = Modifier.fillMaxWidth(),
                onBackClick = onBackClick,
            )
            Text(
                text = stringResource(R.string.settings_description),
                style = NextLimitTypography.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Feedback sits inside the header item, so it scrolls with the header rather than
            // being a separate list entry.
            SettingsFeedback(uiState = uiState)
        }
    }
    // Items always appear in this fixed order, whatever the order of uiState.sections. A section
    // listed twice still yields one item, since only membership is checked.
    if (uiState.sections.contains(SettingsSection.CREDITS)) {
        // Keys are the section names, so Compose keeps each item's state when other sections
        // appear or vanish. Every key here must stay distinct, because duplicate keys in one lazy
        // list throw at runtime.
        item(key = "CREDITS") {
            PremiumCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.settings_credits),
                    style = NextLimitTypography.body,
                )
                TextButton(
                    onClick = { onSectionClick(SettingsSection.CREDITS) },
                    enabled = controlsEnabled,
                ) {
                    Text(text = stringResource(R.string.settings_credits_action))
                }
            }
        }
    }
    if (uiState.sections.contains(SettingsSection.ANNOUNCEMENTS)) {
        item(key = "ANNOUNCEMENTS") {
            AnnouncementsSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.AUDIO)) {
        item(key = "AUDIO") {
            AudioSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.DRIVING)) {
        item(key = "DRIVING") {
            DrivingSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.MAP_DATA)) {
        item(key = "MAP_DATA") {
            MapSettings(
                language = uiState.preferences.speechLanguage,
                onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.MAP_DATA) } },
            )
        }
    }
    if (uiState.sections.contains(SettingsSection.PRIVACY)) {
        // Summary only, with no action, so controlsEnabled has nothing to disable here.
        item(key = "PRIVACY") {
            SettingsSummaryCard(
                icon = Icons.Rounded.Shield,
                title = stringResource(R.string.settings_privacy),
                description = stringResource(R.string.settings_privacy_placeholder),
            )
        }
    }
    if (uiState.sections.contains(SettingsSection.DIAGNOSTICS)) {
        item(key = "DIAGNOSTICS") {
            SettingsActionCard(
                icon = Icons.Rounded.Article,
                title = stringResource(R.string.settings_diagnostics),
                description = stringResource(R.string.settings_diagnostics_action_description),
                actionLabel = stringResource(R.string.settings_diagnostics_action),
                enabled = controlsEnabled,
                onClick = { onSectionClick(SettingsSection.DIAGNOSTICS) },
            )
        }
    }
    if (uiState.sections.contains(SettingsSection.ABOUT)) {
        item(key = "ABOUT") {
            SettingsActionCard(
                icon = Icons.Rounded.Info,
                title = stringResource(R.string.settings_about),
                description = stringResource(R.string.settings_about_summary),
                actionLabel = stringResource(R.string.settings_about_action),
                enabled = controlsEnabled,
                onClick = { onSectionClick(SettingsSection.ABOUT) },
            )
        }
    }
    // Shown independently of uiState.sections, and its key "debug" must not collide with a section
    // key.
    if (uiState.debugOptionsVisible) {
        item(key = "debug") {
            DebugSettings(uiState, controlsEnabled, onAction)
        }
    }
}
