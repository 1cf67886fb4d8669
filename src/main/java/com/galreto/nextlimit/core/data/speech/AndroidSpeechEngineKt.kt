package com.galreto.nextlimit.core.data.speech

import com.galreto.nextlimit.core.model.SpeechEvent
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.SpeechVoiceGender
import java.util.Locale

/**
 * Lowercasing happens before this split, so only lowercase letters and digits survive as tokens.
 */
private val NON_ALPHANUMERIC = Regex("[^a-z0-9]+")

private val FEMALE_VOICE_MARKERS = setOf(
    "female",
    "feminine",
    "woman",
)

private val MALE_VOICE_MARKERS = setOf(
    "male",
    "masculine",
    "man",
)

internal fun SpeechResult.toEvent(utteranceId: String): SpeechEvent =
    when (this) {
        SpeechResult.Completed -> SpeechEvent.Completed(utteranceId)
        SpeechResult.Cancelled -> SpeechEvent.Cancelled(utteranceId)
        is SpeechResult.Failed -> SpeechEvent.Failed(utteranceId, error)
    }

/**
 * Drops voices that are not installed or whose language SpeechLanguage cannot map. On duplicate
 * ids the first is kept. Sorts by language, then offline before network (false sorts first), then
 * id.
 */
internal fun List<TextToSpeechVoice>.toDomainVoices(): List<SpeechVoice> =
    asSequence()
        .filter(TextToSpeechVoice::installed)
        .mapNotNull { voice ->
            SpeechLanguage.fromLanguageCode(voice.locale.language)?.let { language ->
                SpeechVoice(
                    voice.id,
                    language,
                    voice.locale.toLanguageTag(),
                    voice.requiresNetwork,
                    voice.inferredGender(),
                )
            }
        }
        .distinctBy(SpeechVoice::id)
        .sortedWith(
            compareBy<SpeechVoice>(
                { it.language },
                { it.requiresNetwork },
                { it.id },
            ),
        )
        .toList()

private fun TextToSpeechVoice.inferredGender(): SpeechVoiceGender {
    // Whole tokens are compared, so "female" never matches "male". For example,
    // "en-us-x-female-local" splits into en, us, x, female, local.
    val markers = sequenceOf(id)
        .plus(features.asSequence())
        .flatMap { value ->
            value
                .lowercase(Locale.ROOT)
                .split(NON_ALPHANUMERIC)
                .asSequence()
        }
        .filter(String::isNotBlank)
        .toSet()
    // Female is checked first, so a voice carrying both kinds of marker counts as FEMALE.
    return when {
        markers.any { it in FEMALE_VOICE_MARKERS } -> SpeechVoiceGender.FEMALE
        markers.any { it in MALE_VOICE_MARKERS } -> SpeechVoiceGender.MALE
        else -> SpeechVoiceGender.UNSPECIFIED
    }
}
