package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.liveRegion

import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.feature.settings.R

/**
 * Audio group: ducking or pausing media, speech voice, style and rate, plus a voice test and its
 * status line. Each choice is sent as a SettingsAction and never written to preferences here.
 */
@Composable
private fun AudioSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    // Only voices for the selected speech language are offered, so changing the language can empty
    // this list.
    val speechVoices =
        uiState.availableVoices.filter { it.language == preferences.speechLanguage }
    val voiceOptions = speechVoiceOptions(speechVoices)
    val storedVoiceId = preferences.speechVoiceId
    // The stored voice only counts if it is still offered for the selected language.
    val validStoredVoiceId = storedVoiceId?.takeIf { storedId -> speechVoices.any { it.id == storedId } }

    SettingsGroup(
        title = stringResource(R.string.settings_audio),
        description = stringResource(R.string.settings_audio_description),
    ) {
        ChoiceSetting(
            title = stringResource(R.string.settings_audio_behavior_title),
            description = stringResource(R.string.settings_audio_behavior_description),
            currentValue = preferences.audioBehavior.label(),
            options = listOf(
                ChoiceOption(AudioBehavior.DUCK, AudioBehavior.DUCK.label()),
                ChoiceOption(AudioBehavior.PAUSE_MEDIA, AudioBehavior.PAUSE_MEDIA.label()),
            ),
            selected = preferences.audioBehavior,
            enabled = enabled,
            onSelected = { onAction(SettingsAction.SetAudioBehavior(it)) },
        )
        PreferenceDivider()
        ChoiceSetting(
            title = stringResource(R.string.settings_speech_voice_title),
            description = stringResource(R.string.settings_speech_voice_description),
            currentValue = voiceOptions.firstOrNull { it.value == validStoredVoiceId }?.label
                ?: stringResource(R.string.settings_speech_voice_automatic),
            options = voiceOptions,
            selected = validStoredVoiceId,
            enabled = enabled && !uiState.isVoiceCatalogLoading,
            onSelected = { onAction(SettingsAction.SetSpeechVoice(it)) },
        )
        PreferenceDivider()
        ChoiceSetting(
            title = stringResource(R.string.settings_speech_style_title),
            description = stringResource(R.string.settings_speech_style_description),
            currentValue = preferences.speechStyle.label(),
            options = listOf(
                ChoiceOption(SpeechStyle.NORMAL, SpeechStyle.NORMAL.label()),
                ChoiceOption(SpeechStyle.CONCISE, SpeechStyle.CONCISE.label()),
            ),
            selected = preferences.speechStyle,
            enabled = enabled,
            onSelected = { onAction(SettingsAction.SetSpeechStyle(it)) },
        )
        PreferenceDivider()
        SpeechRateSetting(
            storedValue = preferences.speechRate,
            enabled = enabled,
            onValueCommitted = { onAction(SettingsAction.SetSpeechRate(it)) },
        )
        PreferenceDivider()
        SecondaryDriveButton(
            text = stringResource(R.string.settings_test_voice),
            onClick = { onAction(SettingsAction.TestVoice) },
            enabled = enabled && uiState.canTestVoice,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            text = uiState.voiceTestStatus.description(),
            style = NextLimitTypography.caption,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = NextLimitSpacing.space8)
                .semantics {
                    // A polite live region lets screen readers announce each new voice-test status
                    // once the current speech finishes, without the user moving focus.
                    liveRegion = LiveRegionMode.Polite
                },
        )
    }
}

@Composable
private fun DrivingSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    SettingsGroup(
        title = stringResource(R.string.settings_driving),
        description = stringResource(R.string.settings_driving_description),
    ) {
        // The group's own scope is passed on so the driving rows are added inside this group.
        drivingSettingsContent(
            preferences = preferences,
            enabled = enabled,
            onAction = onAction,
            settingsGroup = this,
        )
    }
}
