/*
 * Holds one selectable speech voice, with its language, whether it needs network, and a gender
 * defaulting to UNSPECIFIED.
 */
package com.galreto.nextlimit.core.model

data class SpeechVoice(
    val id: String,
    val language: SpeechLanguage,
    val languageTag: String,
    val requiresNetwork: Boolean,
    val gender: SpeechVoiceGender = SpeechVoiceGender.UNSPECIFIED,
) {
    init {
        // Whitespace-only strings count as blank; a failed check throws IllegalArgumentException.
        require(id.isNotBlank()) { "id must not be blank" }
        require(languageTag.isNotBlank()) { "languageTag must not be blank" }
    }
}
