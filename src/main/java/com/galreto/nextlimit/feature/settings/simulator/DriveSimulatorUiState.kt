/*
 * Immutable snapshot of the simulator screen: the scenario list and selection, playback position,
 * duration, speed, the overlay and voice-test status.
 */
package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.feature.settings.VoiceTestStatus

data class DriveSimulatorUiState(
    val scenarios: List<DriveSimulationScenario>,
    val selectedScenarioId: SimulationScenarioId,
    val elapsedMs: Long,
    val durationMs: Long,
    val isPlaying: Boolean,
    val playbackSpeed: SimulationPlaybackSpeed,
    val overlay: SimulationOverlayUiState,
    val voiceStatus: VoiceTestStatus = VoiceTestStatus.IDLE,
) {
    /**
     * Zero duration yields 0 instead of NaN. Otherwise the ratio is clamped, so 7000 of 5000 ms
     * gives 1.0.
     */
    val progress: Float
        get() = if (durationMs == 0L) 0f else (elapsedMs.toDouble() / durationMs).coerceIn(0.0, 1.0).toFloat()
}
