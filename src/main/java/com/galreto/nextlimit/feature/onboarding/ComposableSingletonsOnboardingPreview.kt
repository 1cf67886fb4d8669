/*
 * Holds three composable lambdas that each render OnboardingScreen from a fixed OnboardingUiState
 * with every callback a no-op, so taps do nothing and only the given state is shown.
 */
package com.galreto.nextlimit.feature.onboarding

import androidx.compose.runtime.Composable
import com.galreto.nextlimit.core.model.LocationPermissionStatus

/**
 * Relies on OnboardingUiState's default values, so the step shown is whatever those defaults pick.
 */
val defaultStepPreviewLambda: @Composable () -> Unit = {
    OnboardingScreen(
        uiState = OnboardingUiState(),
        onNext = {},
        onBack = {},
        onRequestLocationPermission = {},
        onSkipLocation = {},
        onAudioBehaviorChanged = {},
    )
}

val voiceTestStepPreviewLambda: @Composable () -> Unit = {
    OnboardingScreen(
        uiState = OnboardingUiState(step = OnboardingStep.VOICE_TEST),
        onNext = {},
        onBack = {},
        onRequestLocationPermission = {},
        onSkipLocation = {},
        onAudioBehaviorChanged = {},
    )
}

/**
 * Sets both the LOCATION step and a DENIED permission status, so the location step renders in its
 * denied state.
 */
val locationDeniedPreviewLambda: @Composable () -> Unit = {
    OnboardingScreen(
        uiState = OnboardingUiState(step = OnboardingStep.LOCATION, locationPermissionStatus = LocationPermissionStatus.DENIED),
        onNext = {},
        onBack = {},
        onRequestLocationPermission = {},
        onSkipLocation = {},
        onAudioBehaviorChanged = {},
    )
}
