/*
 * Backs a GPS replay settings screen by exposing the replay controller's state, offline map
 * statuses, the driving session UI state and a combined audio state. Every UI action is forwarded
 * to the controller or preferences repository inside viewModelScope. Voice tests run one at a
 * time: a stored job blocks overlapping runs, and its status flow feeds the audio state. On
 * creation the offline map catalog is refreshed once.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.GpsReplayController
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.GpsReplayPlaybackSpeed
import com.galreto.nextlimit.core.model.GpsReplayState
import com.galreto.nextlimit.core.model.OfflineMapStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject
import java.io.IOException

class GpsReplayViewModel @Inject constructor(
    private val controller: GpsReplayController,
    private val offlineMapManager: OfflineMapManager,
    drivingSessionUiStateSource: DrivingSessionUiStateSource,
    speechEngine: SpeechEngine,
    audioFocusController: AudioFocusController,
    driveSessionRepository: DriveSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    clock: Clock,
) : ViewModel() {
    /**
     * These three flows are passed through from their sources unchanged, so this ViewModel keeps
     * no copy of their state.
     */
    val state: StateFlow<GpsReplayState> = controller.state
    val mapStatuses: StateFlow<Map<String, OfflineMapStatus>> = offlineMapManager.statuses
    val drivingState: StateFlow<DrivingSessionUiState> = drivingSessionUiStateSource.uiState
    /**
     * The voice test runner's callback writes this value, and audioState combines it with
     * preferences and engine state.
     */
    private val mutableVoiceTestStatus = MutableStateFlow(VoiceTestStatus.IDLE)
    /**
     * This holds the running voice test so that testVoice can ignore taps until the test finishes.
     */
    private var voiceTestJob: Job? = null
    private val voiceTestRunner =
        SettingsVoiceTestRunner(
            speechEngine = speechEngine,
            audioFocusController = audioFocusController,
            driveSessionRepository = driveSessionRepository,
            userPreferencesRepository = userPreferencesRepository,
            clock = clock,
        )
    /**
     * The combined state is rebuilt whenever preferences, engine state or test status changes, and
     * it starts eagerly at construction. It shows the default GpsReplayAudioUiState until every
     * source has emitted.
     */
    val audioState: StateFlow<GpsReplayAudioUiState> =
        combine(
            userPreferencesRepository.preferences,
            speechEngine.state,
            mutableVoiceTestStatus,
        ) { prefs, engine, testStatus ->
            GpsReplayAudioUiState(
                announcementsEnabled = prefs.voiceAnnouncementsEnabled,
                speechEngineState = engine,
                voiceTestStatus = testStatus,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, GpsReplayAudioUiState())

    init {
        viewModelScope.launch {
            // Offline, the catalog stays as last cached.
            try { offlineMapManager.refreshCatalog() } catch (exception: IOException) { }
        }
    }

    fun importDocument(uri: String) {
        viewModelScope.launch { controller.importDocument(uri) }
    }

    fun play(speed: GpsReplayPlaybackSpeed, onActivated: () -> Unit) {
        viewModelScope.launch {
            // onActivated runs only when play returns a successful Result, and a failure leaves
            // the caller uninformed.
            controller.play(speed).onSuccess { onActivated() }
        }
    }

    fun playBuiltIn(speed: GpsReplayPlaybackSpeed, onActivated: () -> Unit) {
        viewModelScope.launch {
            // Playback only starts once the built-in trip has loaded.
            if (controller.loadBuiltInTrip().isFailure) return@launch
            controller.play(speed).onSuccess { onActivated() }
        }
    }

    fun pause() {
        viewModelScope.launch { controller.pause() }
    }

    fun restart() {
        viewModelScope.launch { controller.restart() }
    }

    fun useLiveGps() {
        viewModelScope.launch { controller.useLiveGps() }
    }

    fun testVoice() {
        // A second tap while a test is active returns here, so two tests never overlap.
        if (voiceTestJob?.isActive == true) return
        val job = viewModelScope.launch {
            voiceTestRunner.run { mutableVoiceTestStatus.value = it }
        }
        voiceTestJob = job
        // The identity check clears the field only if it still refers to this job, so a finished
        // older job cannot erase a newer one.
        job.invokeOnCompletion { if (voiceTestJob === job) voiceTestJob = null }
    }

    fun enableAnnouncements() {
        viewModelScope.launch {
            // The copy changes only the announcements flag and keeps every other preference as
            // stored.
            userPreferencesRepository.update { it.copy(voiceAnnouncementsEnabled = true) }
        }
    }
}
