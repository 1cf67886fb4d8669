/*
 * Voice genders; SpeechVoice uses UNSPECIFIED when none is given.
 */
package com.galreto.nextlimit.core.model

enum class SpeechVoiceGender {
    FEMALE,
    MALE,
    UNSPECIFIED,
}
