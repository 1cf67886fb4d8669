package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SectionHeader

/**
 * Rows hold no local state: values come from uiState.preferences and changes go out as
 * SettingsAction, so a switch moves only after the preferences update. enabled gates all three
 * rows together.
 */
@Composable
private fun DebugSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    SettingsGroup(
        title = stringResource(R.string.settings_debug),
        description = stringResource(R.string.settings_debug_description),
    ) {
        // Remembered per onAction, so each row gets the same lambda across recompositions until
        // onAction changes.
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_debug_fake_provider_title),
            description = stringResource(R.string.settings_debug_fake_provider_description),
            checked = preferences.debugFakeProviderEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) { { checked -> onAction(SettingsAction.SetDebugFakeProviderEnabled(checked)) } },
        )
        PreferenceDivider()
        // Speed in kph reaches the state only through onValueCommitted; storedValue carries the
        // persisted value back.
        SimulationSpeedSetting(
            storedValue = preferences.debugSimulationSpeedKph,
            enabled = enabled,
            onValueCommitted = remember(onAction) { { kph -> onAction(SettingsAction.SetDebugSimulationSpeedKph(kph)) } },
        )
        PreferenceDivider()
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_debug_overlay_title),
            description = stringResource(R.string.settings_debug_overlay_description),
            checked = preferences.debugDiagnosticOverlayEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) { { checked -> onAction(SettingsAction.SetDebugDiagnosticOverlayEnabled(checked)) } },
        )
    }
}

// Section header, caption and a full-width card holding the group's rows.
@Composable
private fun SettingsGroup(
    title: String,
    description: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // space8 spaces the header, caption and card, not the rows inside the card.
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
        SectionHeader(title = title)
        Text(
            text = description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        PremiumCard(modifier = Modifier.fillMaxWidth(), content = content)
    }
}
