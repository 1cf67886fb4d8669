/*
 * Adapts the platform TextToSpeech engine to TextToSpeechGateway. The engine is built at
 * construction and initializes asynchronously, reporting the outcome once through onInitialized;
 * the other calls are meant to follow a true result. Every method except availableVoices and
 * shutdown turns the engine's status code into a Boolean, with false meaning the engine returned
 * ERROR or the request could not be met. shutdown releases the engine, so later calls cannot use
 * it.
 */
package com.galreto.nextlimit.core.data.speech

import android.content.Context
import android.media.AudioAttributes
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

internal class AndroidTextToSpeechGateway(
    context: Context,
    onInitialized: (Boolean) -> Unit,
) : TextToSpeechGateway {
    /**
     * The application context keeps the engine from holding an Activity; a status of SUCCESS
     * becomes true and any other status becomes false.
     */
    private val engine = TextToSpeech(context.applicationContext) { status ->
        onInitialized(status == TextToSpeech.SUCCESS)
    }

    override fun setProgressListener(listener: TextToSpeechProgressListener): Boolean =
        engine.setOnUtteranceProgressListener(
            object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) = listener.onStart(utteranceId)

                override fun onDone(utteranceId: String) = listener.onDone(utteranceId)

                // The interrupted flag is dropped, so listeners see only the utterance id.
                override fun onStop(utteranceId: String, interrupted: Boolean) =
                    listener.onStop(utteranceId)

                // Both onError overloads forward the same way, so the error code never reaches the
                // listener.
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String) = listener.onError(utteranceId)

                override fun onError(utteranceId: String, errorCode: Int) =
                    listener.onError(utteranceId)
            },
        ) != TextToSpeech.ERROR

    /**
     * LANG_AVAILABLE and the higher country or variant matches pass; missing data and unsupported
     * languages are negative codes and give false.
     */
    override fun setLanguage(locale: Locale): Boolean =
        engine.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE

    override fun availableVoices(): List<TextToSpeechVoice> =
        engine.voices.orEmpty().map { voice ->
            val features = voice.features.orEmpty()
            // A voice counts as installed unless its features contain the notInstalled marker; a
            // null feature set counts as installed.
            TextToSpeechVoice(
                id = voice.name,
                locale = voice.locale,
                requiresNetwork = voice.isNetworkConnectionRequired,
                installed = "notInstalled" !in features,
                features = features,
            )
        }

    override fun setVoice(voiceId: String): Boolean {
        // Looks the voice up by name among the engine's current voices; an unknown id returns
        // false without changing the engine.
        val voice = engine.voices.orEmpty().firstOrNull { it.name == voiceId } ?: return false
        return engine.setVoice(voice) != TextToSpeech.ERROR
    }

    override fun setSpeechRate(speechRate: Float): Boolean =
        engine.setSpeechRate(speechRate) != TextToSpeech.ERROR

    override fun configureNavigationAudio(): Boolean =
        engine.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
        ) != TextToSpeech.ERROR

    /**
     * The progress listener later reports utteranceId for this text; no extra engine parameters
     * are sent.
     */
    override fun speak(
        text: String,
        utteranceId: String,
        queueMode: TextToSpeechQueueMode,
    ): Boolean =
        engine.speak(
            text,
            queueMode.toAndroidQueueMode(),
            Bundle.EMPTY,
            utteranceId,
        ) != TextToSpeech.ERROR

    override fun stop(): Boolean = engine.stop() != TextToSpeech.ERROR

    override fun shutdown() {
        engine.shutdown()
    }
}
