package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitTheme

/**
 * All previews share a 412×915 dp frame so the screens compare at one size.
 */
@Preview(widthDp = 412, heightDp = 915)
@Composable
fun SettingsScreenPreview() {
    NextLimitTheme {
        // Every callback is a no-op and officialDataStatus is null, so the preview renders from
        // the default SettingsUiState alone.
        StandardSettingsScreenContent(
            state = SettingsUiState(),
            officialDataStatus = null,
            paddingValues = PaddingValues(),
            onBack = {},
            onInstallOfflineRegion = {},
            onRetryOfflineRegion = {},
            onResumeOfflineRegion = {},
            onUpdateOfflineRegion = {},
            onRemoveOfflineRegion = {},
            onOfflineUpdateNetworkPolicyChange = {},
            onAutomaticOfflineUpdatesEnabledChange = {},
            onUpdateDisplaySpeedUnit = {},
            onOpenAbout = {},
            onUpdateColorTheme = {},
            onOnboardingOfflineSetupEnabledChange = {},
            onAnalyticsConsentChange = {},
            onOpenLegalPolicyLink = {},
            onRemoveAllTrackData = {},
            onUpdateVoiceAnnouncementType = {},
            onUpdateVoiceAnnouncementMinimumSpeedDrop = {},
            onUpdateVoiceAnnouncementFrequency = {},
        )
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun DebugSettingsScreenPreview() {
    NextLimitTheme {
        // The four developer-mock callbacks appear only here; the call above compiles without
        // them, so they must have defaults.
        StandardSettingsScreenContent(
            state = SettingsUiState(developerOptionsVisible = true),
            officialDataStatus = null,
            paddingValues = PaddingValues(),
            onBack = {},
            onInstallOfflineRegion = {},
            onRetryOfflineRegion = {},
            onResumeOfflineRegion = {},
            onUpdateOfflineRegion = {},
            onRemoveOfflineRegion = {},
            onOfflineUpdateNetworkPolicyChange = {},
            onAutomaticOfflineUpdatesEnabledChange = {},
            onUpdateDisplaySpeedUnit = {},
            onOpenAbout = {},
            onUpdateColorTheme = {},
            onOnboardingOfflineSetupEnabledChange = {},
            onAnalyticsConsentChange = {},
            onOpenLegalPolicyLink = {},
            onRemoveAllTrackData = {},
            onUpdateVoiceAnnouncementType = {},
            onUpdateVoiceAnnouncementMinimumSpeedDrop = {},
            onUpdateVoiceAnnouncementFrequency = {},
            onDeveloperMockPreviewChange = {},
            onDeveloperMockSpeedLimitChange = {},
            onDeveloperMockIncludeUnverifiedChange = {},
            onClearDeveloperMockSpeedLimit = {},
        )
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun AboutScreenPreview() {
    NextLimitTheme {
        AboutScreenContent(paddingValues = PaddingValues())
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun DiagnosticsScreenPreview() {
    NextLimitTheme {
        // DiagnosticsUiState() is shown with its defaults and inert callbacks, so running
        // diagnostics does nothing here.
        DiagnosticsScreenContent(
            state = DiagnosticsUiState(),
            paddingValues = PaddingValues(),
            onBack = {},
            onRunMapDiagnostics = {},
            onClearOfflineMapDiagnostics = {},
        )
    }
}
