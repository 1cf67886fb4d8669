package com.galreto.nextlimit.core.data.speech

import android.speech.tts.TextToSpeech

/**
 * Exhaustive, so any new mode must be mapped here.
 */
internal fun TextToSpeechQueueMode.toAndroidQueueMode(): Int = when (this) {
    TextToSpeechQueueMode.ADD -> TextToSpeech.QUEUE_ADD
    TextToSpeechQueueMode.FLUSH -> TextToSpeech.QUEUE_FLUSH
}
