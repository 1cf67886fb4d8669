/*
 * Describes one engine voice; id is the name setVoice matches against.
 */
package com.galreto.nextlimit.core.data.speech

import java.util.Locale

data class TextToSpeechVoice(
    val id: String,
    val locale: Locale,
    val requiresNetwork: Boolean,
    val installed: Boolean,
    val features: Set<String> = emptySet(),
)
