package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.AudioFocusState
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.UserPreferences
import kotlinx.coroutines.flow.MutableStateFlow

/** Text-to-speech stand-in: ready at once, records what it speaks. */
class RecordingSpeechEngine : SpeechEngine {
    val spoken = mutableListOf<String>()
    override val state = MutableStateFlow(SpeechEngineState.READY)
    override suspend fun initialize(languageTag: String, speechRate: Double, voiceId: String?) = Unit
    override suspend fun speak(announcement: Announcement): SpeechResult {
        spoken += announcement.text
        return SpeechResult.Completed
    }
    override suspend fun stop() = Unit
    override suspend fun loadAvailableVoices(): List<SpeechVoice> = emptyList()
}

class GrantingAudioFocus : AudioFocusController {
    override val focusState = MutableStateFlow(AudioFocusState.NONE)
    override suspend fun requestFocus(behavior: AudioBehavior) = AudioFocusResult.GRANTED
    override suspend fun abandonFocus() = Unit
}

class InMemoryPreferences(initial: UserPreferences = UserPreferences()) : UserPreferencesRepository {
    override val preferences = MutableStateFlow(initial)
    override suspend fun update(transform: (UserPreferences) -> UserPreferences) {
        preferences.value = transform(preferences.value)
    }
}
