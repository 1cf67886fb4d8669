package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SettingsRow

@Composable
private fun ColumnScope.creditsItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    // The click lambda is remembered per onSectionClick, so recomposition reuses the same instance
    // and only a new callback creates a new one.
    SettingsRow(
        stringResource(R.string.credits_title),
        Modifier.fillMaxWidth(),
        stringResource(R.string.about_credits_description),
        controlsEnabled,
        remember(onSectionClick) { { onSectionClick(SettingsSection.CREDITS) } },
    ) {
        // Decorative chevron with no content description; the row's title and description carry
        // the meaning for accessibility.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
        )
    }
}

@Composable
private fun LazyItemScope.diagnosticsItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    // The same remembered-click rule as the credits row applies to onClick here.
    NavigationSettings(
        title = stringResource(R.string.settings_diagnostics),
        description = stringResource(R.string.settings_diagnostics_description),
        rowTitle = stringResource(R.string.settings_diagnostics_open),
        rowDescription = stringResource(R.string.settings_diagnostics_open_description),
        enabled = controlsEnabled,
        onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.DIAGNOSTICS) } },
    )
}

@Composable
private fun LazyItemScope.aboutItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    NavigationSettings(
        title = stringResource(R.string.settings_about),
        description = stringResource(R.string.settings_about_description),
        rowTitle = stringResource(R.string.settings_about_open),
        rowDescription = stringResource(R.string.settings_about_open_description),
        enabled = controlsEnabled,
        onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.ABOUT) } },
    )
}

@Composable
private fun SettingsFeedback(uiState: SettingsUiState) {
    // Loading and save error are checked separately, so both can show at once, and neither shows
    // when idle.
    if (uiState.isLoading) {
        // The polite live region makes screen readers announce the loading text when it appears,
        // without interrupting current speech.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { liveRegion = LiveRegionMode.Polite },
            horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(NextLimitSpacing.space16),
                strokeWidth = NextLimitDimensions.thinStroke,
            )
            Text(
                text = stringResource(R.string.settings_loading),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = NextLimitTypography.caption,
            )
        }
    }
    // Only the presence of saveError is checked; its content is never shown, and the message is
    // always the same fixed string.
    if (uiState.saveError != null) {
        Text(
            text = stringResource(R.string.settings_save_error),
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            color = MaterialTheme.colorScheme.error,
            style = NextLimitTypography.caption,
        )
    }
}
