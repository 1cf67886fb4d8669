/*
 * Wraps speech output: initialize takes a language tag, speech rate and optional voice id, speak
 * yields a SpeechResult, and state publishes the current SpeechEngineState.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeechVoice
import kotlinx.coroutines.flow.StateFlow

interface SpeechEngine {
    val state: StateFlow<SpeechEngineState>

    suspend fun initialize(languageTag: String, speechRate: Double, voiceId: String?)

    /**
     * Suspends until the announcement has been spoken, stopped or has failed.
     */
    suspend fun speak(announcement: Announcement): SpeechResult

    suspend fun stop()

    suspend fun loadAvailableVoices(): List<SpeechVoice>
}
