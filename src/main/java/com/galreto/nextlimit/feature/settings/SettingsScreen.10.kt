package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeechVoice

@Composable
private fun PreferenceDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(vertical = NextLimitSpacing.space4),
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

@Composable
private fun AnnouncementTiming.label(): String = when (this) {
    AnnouncementTiming.EARLY -> stringResource(R.string.settings_timing_early)
    AnnouncementTiming.BALANCED -> stringResource(R.string.settings_timing_balanced)
    AnnouncementTiming.LATE -> stringResource(R.string.settings_timing_late)
}

@Composable
private fun AudioBehavior.label(): String = when (this) {
    AudioBehavior.DUCK -> stringResource(R.string.settings_audio_duck)
    AudioBehavior.PAUSE_MEDIA -> stringResource(R.string.settings_audio_pause)
}

@Composable
private fun SpeechStyle.label(): String = when (this) {
    SpeechStyle.NORMAL -> stringResource(R.string.settings_speech_normal)
    SpeechStyle.CONCISE -> stringResource(R.string.settings_speech_concise)
}

// The automatic choice comes first, followed by the sorted voices numbered from 1.
@Composable
private fun speechVoiceOptions(voices: List<SpeechVoice>): List<ChoiceOption<String?>> {
    val automatic = stringResource(R.string.settings_speech_voice_automatic)
    return buildList {
        // A null value marks the automatic choice.
        add(ChoiceOption(value = null, label = automatic))
        // Boolean keys sort false before true, so voices that work offline come before network
        // voices, each group ordered by languageTag. The sort is stable, so voices with equal keys
        // keep their input order.
        voices.sortedWith(compareBy(SpeechVoice::requiresNetwork, SpeechVoice::languageTag))
            .forEachIndexed { index, voice ->
                val labelResource = if (voice.requiresNetwork) {
                    R.string.settings_speech_voice_network
                } else {
                    R.string.settings_speech_voice_local
                }
                // Each number reflects the voice's position after sorting, so it can shift when
                // voices are added or removed. Only the id is stored as the value.
                add(
                    ChoiceOption(
                        value = voice.id,
                        label = stringResource(
                            labelResource,
                            index + 1,
                            voice.languageTag
                        )
                    )
                )
            }
    }
}

@Composable
private fun VoiceTestStatus.description(): String = stringResource(
    when (this) {
        VoiceTestStatus.IDLE -> R.string.settings_test_voice_example
        VoiceTestStatus.INITIALIZING -> R.string.settings_test_voice_initializing
        VoiceTestStatus.SPEAKING -> R.string.settings_test_voice_speaking
        VoiceTestStatus.SUCCESS -> R.string.settings_test_voice_success
        VoiceTestStatus.ERROR -> R.string.settings_test_voice_error
        VoiceTestStatus.DRIVING_ACTIVE -> R.string.settings_test_voice_driving_active
    }
)
