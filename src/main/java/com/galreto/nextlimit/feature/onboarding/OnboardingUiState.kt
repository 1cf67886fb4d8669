package com.galreto.nextlimit.feature.onboarding

import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechVoice

/**
 * UI state for onboarding.
 *
 * @property step current onboarding step
 */
data class OnboardingUiState(
    val step: OnboardingStep = OnboardingStep.LANGUAGE,
    val speechLanguage: SpeechLanguage = SpeechLanguage.FRENCH,
    val languageSelected: Boolean = false,
    val locationPermissionStatus: LocationPermissionStatus =
        LocationPermissionStatus.NOT_REQUESTED,
    val audioBehavior: AudioBehavior = AudioBehavior.DUCK,
    val speechVoiceId: String? = null,
    val availableVoices: List<SpeechVoice> = emptyList(),
    val isVoiceCatalogLoading: Boolean = false,
    val voiceTestStatus: VoiceTestStatus = VoiceTestStatus.IDLE,
    val installedMaps: List<InstalledMapSummary> = emptyList(),
    val voiceAnnouncementsEnabled: Boolean = true,
    val keepDrivingScreenOn: Boolean = false,
    val autoOpenDrivingScreen: Boolean = true,
    val isLocationRequestInFlight: Boolean = false,
    val isCompleting: Boolean = false,
)
