/*
 * Renders three design-time previews of OnboardingScreen inside NextLimitTheme, each fixing the
 * state on a different step: map data with one installed map, location after a permanent refusal,
 * and the voice test with mixed option values. Every callback is an empty lambda, so interactions
 * do nothing in the preview. Each state is built with named arguments, and all other
 * OnboardingUiState fields keep their defaults.
 */
package com.galreto.nextlimit.feature.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.model.LocationPermissionStatus

/**
 * Precise permission plus a single installed map, so the map step renders with a non-empty list.
 */
@Preview
@Composable
private fun OnboardingPreview() {
    NextLimitTheme {
        Column {
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.MAP_DATA,
                    locationPermissionStatus = LocationPermissionStatus.PRECISE,
                    installedMaps = listOf(InstalledMapSummary(id = "hr", name = "Croatia", flag = "🇭🇷")),
                ),
                onNext = {},
                onBack = {},
                onRequestLocationPermission = {},
                onSkipLocation = {},
                onAudioBehaviorChanged = {},
            )
        }
    }
}

/**
 * Location step after a permanent refusal, which shows the settings redirect.
 */
@Preview
@Composable
private fun OnboardingLocationDeniedPreview() {
    NextLimitTheme {
        Column {
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.LOCATION,
                    locationPermissionStatus = LocationPermissionStatus.PERMANENTLY_DENIED,
                ),
                onNext = {},
                onBack = {},
                onRequestLocationPermission = {},
                onSkipLocation = {},
                onAudioBehaviorChanged = {},
            )
        }
    }
}

/**
 * Voice and auto-open are on while screen-on is off, so both true and false values appear in one
 * render.
 */
@Preview
@Composable
private fun OnboardingVoicePreview() {
    NextLimitTheme {
        Column {
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.VOICE_TEST,
                    voiceAnnouncementsEnabled = true,
                    keepDrivingScreenOn = false,
                    autoOpenDrivingScreen = true,
                ),
                onNext = {},
                onBack = {},
                onRequestLocationPermission = {},
                onSkipLocation = {},
                onAudioBehaviorChanged = {},
            )
        }
    }
}
