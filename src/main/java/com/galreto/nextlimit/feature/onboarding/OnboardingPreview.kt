package com.galreto.nextlimit.feature.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitTheme

/**
 * Map data step with every readiness check passing and an active map named.
 */
@Preview
@Composable
private fun OnboardingPreview() {
    NextLimitTheme {
        Column {
            // mapDataReady is set both here and inside ReadinessSummary; keep both values equal.
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.MAP_DATA,
                    readinessSummary = ReadinessSummary(
                        locationGranted = true,
                        notificationsGranted = true,
                        internetConnected = true,
                        mapDataReady = true,
                        activeMapName = "Croatia",
                        activeMapFlag = "🇭🇷",
                    ),
                    mapDataReady = true,
                    onboardingCompleted = false,
                    isBusy = false,
                ),
                onEvent = {},
            )
        }
    }
}

/**
 * Location step after one denied request, which shows the settings redirect.
 */
@Preview
@Composable
private fun OnboardingLocationDeniedPreview() {
    NextLimitTheme {
        Column {
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.LOCATION,
                    readinessSummary = ReadinessSummary(
                        locationGranted = false,
                        notificationsGranted = true,
                        internetConnected = true,
                        mapDataReady = false,
                    ),
                    mapDataReady = false,
                    onboardingCompleted = false,
                    isBusy = false,
                    shouldShowSettingsRedirectAfterDenial = true,
                    hasAskedLocationPermission = true,
                ),
                onEvent = {},
            )
        }
    }
}

/**
 * Voice test step with two of three essential options selected.
 */
@Preview
@Composable
private fun OnboardingVoicePreview() {
    NextLimitTheme {
        Column {
            OnboardingScreen(
                uiState = OnboardingUiState(
                    step = OnboardingStep.VOICE_TEST,
                    readinessSummary = ReadinessSummary(
                        locationGranted = true,
                        notificationsGranted = true,
                        internetConnected = true,
                        mapDataReady = true,
                        activeMapName = "Croatia",
                        activeMapFlag = "🇭🇷",
                    ),
                    mapDataReady = true,
                    onboardingCompleted = false,
                    isBusy = false,
                    selectedEssentialOptions = setOf(
                        OnboardingEssentialOption.VOICE_ANNOUNCEMENTS,
                        OnboardingEssentialOption.AUTO_OPEN_DRIVING_SCREEN,
                    ),
                ),
                onEvent = {},
            )
        }
    }
}
