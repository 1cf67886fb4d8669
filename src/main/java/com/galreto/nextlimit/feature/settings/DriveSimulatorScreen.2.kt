package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorUiState
import com.galreto.nextlimit.feature.settings.simulator.SimulationPlaybackSpeed
import com.galreto.nextlimit.feature.settings.simulator.SimulationScenarioId

/*
 * Main drive simulator layout: places the header, scenario picker, playback
 * controls, timeline and decision overlay in a scrolling list.
 */
@Composable
internal fun DriveSimulatorScreen(
    uiState: DriveSimulatorUiState,
    onBackClick: () -> Unit,
    onScenarioSelected: (SimulationScenarioId) -> Unit,
    onPlayPauseClick: () -> Unit,
    onRestartClick: () -> Unit,
    onPlaybackSpeedSelected: (SimulationPlaybackSpeed) -> Unit,
    onScrub: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Background is applied before the safe-drawing padding, so it fills behind the system bars
    // while the list content stays inside the safe area. No top content padding is set, so the
    // header sits right at the inset edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding = PaddingValues(
            start = NextLimitSpacing.space24,
            end = NextLimitSpacing.space24,
            bottom = NextLimitSpacing.space32,
        ),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
    ) {
        item {
            SettingsScreenHeader(
                title = stringResource(R.string.drive_simulator_title),
                onBackClick = onBackClick,
            )
        }
        item { DebugDeviceTestNotice() }
        item { ScenarioSelector(uiState = uiState, onScenarioSelected = onScenarioSelected) }
        item {
            // Only the playback fields are passed here, not the whole state, so this control
            // depends on play state and speed alone.
            PlaybackControls(
                isPlaying = uiState.isPlaying,
                playbackSpeed = uiState.playbackSpeed,
                onPlayPauseClick = onPlayPauseClick,
                onRestartClick = onRestartClick,
                onPlaybackSpeedSelected = onPlaybackSpeedSelected,
            )
        }
        item {
            // Scrubbing reports a position through onScrub. Elapsed time and duration are shown as
            // they come from uiState.
            TimelineControl(
                elapsedMs = uiState.elapsedMs,
                durationMs = uiState.durationMs,
                onScrub = onScrub,
            )
        }
        item { DecisionOverlay(overlay = uiState.overlay, voiceStatus = uiState.voiceStatus) }
    }
}
