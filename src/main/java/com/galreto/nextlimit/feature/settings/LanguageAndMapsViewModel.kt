/*
 * Keeps the language screen's selection in step with stored preferences through a collector
 * started in init, and saves new choices in selectLanguage. selectLanguage sets the isSaving and
 * saveError flags around the write. After a successful write it emits a one-shot ApplyLanguage
 * event through a buffered channel, which the screen reads as events.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.SpeechLanguage

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class LanguageAndMapsViewModel @Inject constructor(
    private val preferencesRepository: UserPreferencesRepository,
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(LanguageAndMapsUiState())
    /**
     * Buffered, so events sent while the screen isn't collecting wait instead of being dropped;
     * receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<LanguageAndMapsEvent>(Channel.BUFFERED)

    val uiState: StateFlow<LanguageAndMapsUiState> = mutableUiState.asStateFlow()
    val events: Flow<LanguageAndMapsEvent> = eventChannel.receiveAsFlow()

    init {
        // Mirror the persisted speech language into the selection; the save flags are left as they are.
        viewModelScope.launch {
            preferencesRepository.preferences.collect { prefs ->
                mutableUiState.update {
                    // The FRENCH default shows only until the first preferences emission replaces
                    // it.
                    it.copy(selectedLanguage = prefs.speechLanguage)
                }
            }
        }
    }

    fun selectLanguage(language: SpeechLanguage) {
        // Ignore new selections while a save is in flight.
        if (mutableUiState.value.isSaving) return

        // This runs synchronously before the launch, so a second tap arriving before the coroutine
        // starts already hits the isSaving guard.
        mutableUiState.update { it.copy(isSaving = true, saveError = false) }

        viewModelScope.launch {
            // ApplyLanguage is only posted once the preference update has succeeded; a failed
            // write only flags the error.
            try {
                // Every selection also resets speechVoiceId to null.
                preferencesRepository.update { prefs ->
                    prefs.copy(
                        speechLanguage = language,
                        applicationLanguageSelected = true,
                        speechVoiceId = null,
                    )
                }
                // Cleared before sending, so the screen sees saving finished even if send suspends
                // on a full buffer.
                mutableUiState.update { it.copy(isSaving = false) }
                eventChannel.send(
                    LanguageAndMapsEvent.ApplyLanguage(language.languageTag),
                )
            } catch (e: CancellationException) {
                // Must stay before the IllegalStateException catch, because CancellationException
                // subclasses it; rethrowing keeps viewModelScope cancellation from being reported
                // as a save error.
                throw e
            } catch (e: IOException) {
                mutableUiState.update { it.copy(isSaving = false, saveError = true) }
            } catch (e: IllegalStateException) {
                mutableUiState.update { it.copy(isSaving = false, saveError = true) }
            }
        }
    }
}
