/*
 * Plays back a chosen drive scenario over time and publishes everything the screen needs through
 * one state flow. While playing, a coroutine loop wakes every tick, moves elapsed time forward by
 * the tick times the speed multiplier, and asks the runner to evaluate the overlay at that time.
 * Speech events in each overlay are filtered by id, queued, and spoken one after another by a
 * separate voice job. Choosing a scenario, restarting, or replaying from the end resets the runner
 * and the speech bookkeeping. Scrubbing instead marks the events already present at the new
 * position as submitted, so they are never announced.
 */
package com.galreto.nextlimit.feature.settings.simulator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.feature.settings.SettingsVoiceTestRunner
import com.galreto.nextlimit.feature.settings.VoiceTestStatus
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Real time between ticks. Scenario time moves by this amount times the speed multiplier on each
 * tick.
 */
private const val PLAYBACK_TICK_MS = 100L

class DriveSimulatorViewModel @Inject constructor(
    private val runner: DriveSimulationRunner,
    private val dispatcherProvider: DispatcherProvider,
    private val voiceTestRunner: SettingsVoiceTestRunner
) : ViewModel() {
    private val scenarios = DriveSimulationScenarios.all
    /**
     * Starts on the first scenario at time zero. An empty scenario list would make first() throw.
     */
    private val mutableUiState =
        MutableStateFlow(initialState(scenarios.first()))
    private var playbackJob: Job? = null
    private var voicePlaybackJob: Job? = null
    /**
     * Events waiting to be spoken, in the order they first appeared.
     */
    private val pendingSpeechEvents = ArrayDeque<SimulationSpeechEvent>()
    /**
     * Every event id queued since the last reset, so an event that shows up in many overlays is
     * spoken only once.
     */
    private val submittedSpeechEventIds = linkedSetOf<String>()

    val uiState: StateFlow<DriveSimulatorUiState> = mutableUiState.asStateFlow()

    fun selectScenario(id: SimulationScenarioId) {
        stopPlayback()
        runner.reset()
        resetVoiceEvents()
        // Only the speed carries over to the new scenario; playback stops and time returns to
        // zero.
        mutableUiState.value = initialState(
            scenario = DriveSimulationScenarios.scenario(id),
            playbackSpeed = mutableUiState.value.playbackSpeed
        )
    }

    fun play() {
        if (mutableUiState.value.isPlaying) return
        // Pressing play at the end replays from zero instead of finishing at once. For example,
        // 30000 of 30000 ms rebuilds the initial state with isPlaying true.
        if (mutableUiState.value.elapsedMs >= mutableUiState.value.durationMs) {
            val scenario = selectedScenario()
            runner.reset()
            resetVoiceEvents()
            mutableUiState.value = initialState(
                scenario = scenario,
                playbackSpeed = mutableUiState.value.playbackSpeed,
                isPlaying = true
            )
        } else {
            mutableUiState.update { state -> state.copy(isPlaying = true) }
        }
        // The loop checks isPlaying on entry, so the state must be set to playing before this
        // call.
        startPlaybackLoop()
    }

    fun pause() {
        stopPlayback()
        mutableUiState.update { state -> state.copy(isPlaying = false) }
    }

    fun restart() {
        stopPlayback()
        runner.reset()
        resetVoiceEvents()
        mutableUiState.value = initialState(
            scenario = selectedScenario(),
            playbackSpeed = mutableUiState.value.playbackSpeed
        )
    }

    fun setPlaybackSpeed(speed: SimulationPlaybackSpeed) {
        mutableUiState.update { state -> state.copy(playbackSpeed = speed) }
    }

    fun scrubTo(elapsedMs: Long) {
        val currentState = mutableUiState.value
        val scenario = selectedScenario()
        // Scrubbing to -500 gives 0, and anything past the duration gives the duration, which
        // counts as reaching the end.
        val clamped = elapsedMs.coerceIn(0L, scenario.durationMs)
        val reachedEnd = clamped == scenario.durationMs
        if (reachedEnd) {
            stopPlayback()
        }
        val nextOverlay = runner.evaluate(scenario, clamped)
        // Clearing the queue lets a voice job that is already running finish its current
        // announcement and then stop.
        submittedSpeechEventIds.clear()
        submittedSpeechEventIds += nextOverlay.speechEvents.map(SimulationSpeechEvent::id)
        pendingSpeechEvents.clear()
        mutableUiState.value = currentState.copy(
            elapsedMs = clamped,
            isPlaying = currentState.isPlaying && !reachedEnd,
            overlay = nextOverlay,
            voiceStatus = VoiceTestStatus.IDLE
        )
        if (reachedEnd) {
            // Reset happens only after the final evaluation, the same as at the end of
            // advancePlayback.
            runner.reset()
        }
    }

    override fun onCleared() {
        stopPlayback()
        runner.reset()
        super.onCleared()
    }

    private fun startPlaybackLoop() {
        // Ensures only one loop is ticking at a time.
        playbackJob?.cancel()
        playbackJob = viewModelScope.launch(dispatcherProvider.main) {
            // The loop exits after cancellation, a pause, or when a tick reports the end.
            while (isActive && mutableUiState.value.isPlaying) {
                delay(PLAYBACK_TICK_MS)
                if (advancePlayback()) break
            }
        }
    }

    private fun advancePlayback(): Boolean {
        val currentState = mutableUiState.value
        val scenario = selectedScenario()
        // With multiplier 2, 1000 ms becomes 1200. From 29950 in a 30000 ms scenario, the result
        // is capped at 30000.
        val advancedMs = (
            currentState.elapsedMs +
            (PLAYBACK_TICK_MS * currentState.playbackSpeed.multiplier)
        ).coerceAtMost(scenario.durationMs)
        val reachedEnd = advancedMs == scenario.durationMs
        val nextOverlay = runner.evaluate(scenario, advancedMs)
        mutableUiState.value = currentState.copy(
            elapsedMs = advancedMs,
            isPlaying = !reachedEnd,
            overlay = nextOverlay
        )
        // Speech is queued only after the new state has been published.
        enqueueNewSpeechEvents(nextOverlay.speechEvents)
        if (reachedEnd) {
            runner.reset()
        }
        return reachedEnd
    }

    private fun enqueueNewSpeechEvents(events: List<SimulationSpeechEvent>) {
        events.forEach { event ->
            if (submittedSpeechEventIds.add(event.id)) {
                pendingSpeechEvents.addLast(event)
            }
        }
        if (pendingSpeechEvents.isEmpty()) return
        // The running job's loop also picks up events appended while it is speaking.
        if (voicePlaybackJob?.isActive == true) return
        voicePlaybackJob = viewModelScope.launch(dispatcherProvider.main) {
            while (pendingSpeechEvents.isNotEmpty()) {
                val event = pendingSpeechEvents.removeFirst()
                mutableUiState.update { state ->
                    state.copy(voiceStatus = VoiceTestStatus.INITIALIZING)
                }
                // Each event shows INITIALIZING first; after that, the runner's callback writes
                // each later status.
                voiceTestRunner.playAnnouncement(event.announcement) { status ->
                    mutableUiState.update { state -> state.copy(voiceStatus = status) }
                }
            }
        }
    }

    private fun resetVoiceEvents() {
        pendingSpeechEvents.clear()
        submittedSpeechEventIds.clear()
    }

    private fun stopPlayback() {
        playbackJob?.cancel()
        playbackJob = null
    }

    /**
     * Looked up from the id in the current state, so it follows selectScenario.
     */
    private fun selectedScenario(): DriveSimulationScenario =
        DriveSimulationScenarios.scenario(mutableUiState.value.selectedScenarioId)

    /**
     * Defaults to speed X1 and not playing, with the overlay evaluated at zero.
     */
    private fun initialState(
        scenario: DriveSimulationScenario,
        playbackSpeed: SimulationPlaybackSpeed = SimulationPlaybackSpeed.X1,
        isPlaying: Boolean = false
    ): DriveSimulatorUiState =
        DriveSimulatorUiState(
            scenarios = scenarios,
            selectedScenarioId = scenario.id,
            elapsedMs = 0L,
            durationMs = scenario.durationMs,
            isPlaying = isPlaying,
            playbackSpeed = playbackSpeed,
            overlay = runner.evaluate(scenario, elapsedMs = 0L)
        )
}
