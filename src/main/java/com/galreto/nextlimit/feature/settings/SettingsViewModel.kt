/*
 * Keeps the settings screen state in one MutableStateFlow that several coroutines change field by
 * field. In init, one coroutine mirrors every stored preferences value and another loads the voice
 * catalog once. onAction writes each setting change through save, or through savePolicy for
 * announcement policy fields. The voice test runs in SettingsVoiceTestRunner, which reports each
 * status back through reportVoiceTestStatus to decide when a new test may start.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.AnnouncementPolicy
import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.UserPreferences
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel @Inject constructor(
    speechEngine: SpeechEngine,
    audioFocusController: AudioFocusController,
    driveSessionRepository: DriveSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    clock: Clock,
) : ViewModel() {
    /**
     * Apart from the preferences repository, the constructor's dependencies are kept only inside
     * this runner.
     */
    private val voiceTestRunner = SettingsVoiceTestRunner(
        speechEngine,
        audioFocusController,
        driveSessionRepository,
        userPreferencesRepository,
        clock,
    )
    /**
     * Every write uses update with copy, an atomic read-modify-write. The preferences collector,
     * the voice loader, saves and the voice test each change their own fields without undoing one
     * another.
     */
    private val mutableUiState = MutableStateFlow(SettingsUiState())

    val uiState: StateFlow<SettingsUiState> = mutableUiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs for the life of viewModelScope. The first emission clears isLoading, and every
            // emission replaces the preferences and recomputes announcementTiming from the
            // policy's base lead time, so the screen shows stored values rather than the last tap.
            userPreferencesRepository.preferences.collect { preferences ->
                mutableUiState.update {
                    it.copy(
                        isLoading = false,
                        preferences = preferences,
                        announcementTiming = AnnouncementTiming.fromBaseLeadTimeSeconds(
                            preferences.announcementPolicy.baseLeadTimeSeconds,
                        ),
                    )
                }
            }
        }
        viewModelScope.launch {
            // Loading is flagged before the call so the screen can show it while voices load.
            mutableUiState.update { it.copy(isVoiceCatalogLoading = true) }
            // A catalog that cannot be read leaves only the automatic voice.
            val voices = try {
                speechEngine.loadAvailableVoices()
            } catch (error: CancellationException) {
                throw error
            } catch (error: IllegalArgumentException) {
                emptyList()
            } catch (error: IllegalStateException) {
                emptyList()
            } catch (error: SecurityException) {
                emptyList()
            }
            // The list and the end of loading arrive in one update, so the screen never sees
            // loading finished with the old list.
            mutableUiState.update { it.copy(availableVoices = voices, isVoiceCatalogLoading = false) }
        }
    }

    fun onAction(action: SettingsAction) {
        // The when covers every SettingsAction subtype, and the sealed interface makes a new
        // subtype a compile error until it is handled here.
        when (action) {
            is SettingsAction.SetVoiceAnnouncementsEnabled -> save { it.copy(voiceAnnouncementsEnabled = action.enabled) }
            is SettingsAction.SetDeveloperMessagesEnabled -> save { it.copy(developerMessagesEnabled = action.enabled) }
            is SettingsAction.SetAnnounceSpeedReductions -> savePolicy { it.copy(announceSpeedReductions = action.enabled) }
            is SettingsAction.SetAnnounceSpeedIncreases -> savePolicy { it.copy(announceSpeedIncreases = action.enabled) }
            is SettingsAction.SetCurrentSpeedLimitReminderEnabled ->
                savePolicy { it.copy(currentSpeedLimitReminderEnabled = action.enabled) }
            is SettingsAction.SetCurrentSpeedLimitReminderIntervalMinutes ->
                savePolicy { it.copy(currentSpeedLimitReminderIntervalMinutes = action.minutes) }
            // The timing is stored as the policy's base lead time and read back from it.
            is SettingsAction.SetAnnouncementTiming ->
                savePolicy { it.copy(baseLeadTimeSeconds = action.timing.baseLeadTimeSeconds) }
            is SettingsAction.SetMinimumConfidence -> savePolicy { it.copy(minimumConfidence = ProviderConfidence(action.value)) }
            is SettingsAction.SetAudioBehavior -> save { it.copy(audioBehavior = action.behavior) }
            is SettingsAction.SetSpeechVoice -> save { it.copy(speechVoiceId = action.voiceId) }
            is SettingsAction.SetSpeechStyle -> save { it.copy(speechStyle = action.style) }
            is SettingsAction.SetSpeechRate -> save { it.copy(speechRate = action.rate) }
            is SettingsAction.SetKeepDrivingScreenOn -> save { it.copy(keepDrivingScreenOn = action.enabled) }
            is SettingsAction.SetExtraDimEnabled -> save { it.copy(extraDimEnabled = action.enabled) }
            is SettingsAction.SetAutoOpenDrivingScreen -> save { it.copy(autoOpenDrivingScreen = action.enabled) }
            is SettingsAction.SetShowCurrentRoad -> save { it.copy(showCurrentRoad = action.enabled) }
            is SettingsAction.SetHapticOnCriticalError -> save { it.copy(hapticOnCriticalError = action.enabled) }
            is SettingsAction.SetDebugFakeProviderEnabled -> save { it.copy(debugFakeProviderEnabled = action.enabled) }
            is SettingsAction.SetDebugSimulationSpeedKph -> save { it.copy(debugSimulationSpeedKph = action.speedKph) }
            is SettingsAction.SetDebugDiagnosticOverlayEnabled ->
                save { it.copy(debugDiagnosticOverlayEnabled = action.enabled) }
            SettingsAction.TestVoice -> testVoice()
        }
    }

    /**
     * Changes only announcementPolicy, building it from the UserPreferences that the repository's
     * update passes to the transform rather than from uiState.
     */
    private fun savePolicy(transform: (AnnouncementPolicy) -> AnnouncementPolicy) =
        save { it.copy(announcementPolicy = transform(it.announcementPolicy)) }

    /**
     * The screen shows the stored value, so a failed write leaves the old value in place and
     * shows the save error until the next successful write.
     */
    private fun save(transform: (UserPreferences) -> UserPreferences) {
        viewModelScope.launch {
            try {
                userPreferencesRepository.update(transform)
                // A successful write clears any earlier save error. Only IOException sets the
                // error; other failures propagate from the coroutine.
                mutableUiState.update { it.copy(saveError = null) }
            } catch (error: IOException) {
                mutableUiState.update { it.copy(saveError = SettingsSaveError.UPDATE_FAILED) }
            }
        }
    }

    private fun testVoice() {
        // Taps while a test is initializing or speaking are ignored.
        if (!mutableUiState.value.canTestVoice) return
        // INITIALIZING is set synchronously, before the coroutine starts, so a second tap right
        // after the first already finds canTestVoice false.
        reportVoiceTestStatus(VoiceTestStatus.INITIALIZING)
        // The runner reports each later status through the same callback, which decides when
        // testing is allowed again.
        viewModelScope.launch { voiceTestRunner.run(::reportVoiceTestStatus) }
    }

    // A new test can start only once the running one has reported its outcome.
    private fun reportVoiceTestStatus(status: VoiceTestStatus) {
        // canTestVoice follows the status: INITIALIZING or SPEAKING gives false, and any other
        // status, such as IDLE, gives true.
        mutableUiState.update {
            it.copy(
                voiceTestStatus = status,
                canTestVoice = status != VoiceTestStatus.INITIALIZING && status != VoiceTestStatus.SPEAKING,
            )
        }
    }
}
