/*
 * Design-time Compose previews, each sized 412 by 915 dp and wrapped in NextLimitTheme, for the
 * settings screen in normal and debug form and for the about and diagnostics screens.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitTheme

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun SettingsScreenPreview() {
    NextLimitTheme {
        // Every callback is a no-op, so the preview renders from the default SettingsUiState alone.
        SettingsScreen(
            uiState = SettingsUiState(isLoading = false),
            onBackClick = {},
            onSectionClick = {},
            onAction = {},
        )
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun DebugSettingsScreenPreview() {
    NextLimitTheme {
        // Differs from SettingsScreenPreview only by setting debugOptionsVisible to true.
        SettingsScreen(
            uiState = SettingsUiState(isLoading = false, debugOptionsVisible = true),
            onBackClick = {},
            onSectionClick = {},
            onAction = {},
        )
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun AboutScreenPreview() {
    NextLimitTheme {
        // Only default AboutUiState values feed this preview.
        AboutScreen(uiState = AboutUiState(), onBackClick = {})
    }
}

@Preview(widthDp = 412, heightDp = 915)
@Composable
fun DiagnosticsScreenPreview() {
    NextLimitTheme {
        // Built from a default DiagnosticsUiState, so it shows that state's initial values.
        DiagnosticsScreen(uiState = DiagnosticsUiState(), onBackClick = {})
    }
}
