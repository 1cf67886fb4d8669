/*
 * Reports utterance lifecycle events keyed by the id given to speak.
 */
package com.galreto.nextlimit.core.data.speech

interface TextToSpeechProgressListener {
    fun onStart(utteranceId: String)

    fun onDone(utteranceId: String)

    fun onStop(utteranceId: String)

    fun onError(utteranceId: String)
}
