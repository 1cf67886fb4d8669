/*
 * Declares the speech operations callers use instead of touching the Android engine directly, and
 * maps the app's queue mode to platform constants.
 */
package com.galreto.nextlimit.core.data.speech

import android.speech.tts.TextToSpeech
import java.util.Locale

interface TextToSpeechGateway {
    fun setProgressListener(listener: TextToSpeechProgressListener): Boolean

    fun setLanguage(locale: Locale): Boolean

    fun availableVoices(): List<TextToSpeechVoice>

    fun setVoice(voiceId: String): Boolean

    fun setSpeechRate(speechRate: Float): Boolean

    fun configureNavigationAudio(): Boolean

    fun speak(
        text: String,
        utteranceId: String,
        queueMode: TextToSpeechQueueMode,
    ): Boolean

    fun stop(): Boolean

    fun shutdown()
}

/**
 * ADD appends after queued utterances, and FLUSH drops pending ones before speaking.
 */
internal fun TextToSpeechQueueMode.toAndroidQueueMode(): Int = when (this) {
    TextToSpeechQueueMode.ADD -> TextToSpeech.QUEUE_ADD
    TextToSpeechQueueMode.FLUSH -> TextToSpeech.QUEUE_FLUSH
}
