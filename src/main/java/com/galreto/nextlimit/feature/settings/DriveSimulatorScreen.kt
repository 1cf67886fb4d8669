package com.galreto.nextlimit.feature.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel

private const val MILLIS_PER_SECOND = 1000.0
private const val MILLIS_PER_SECOND_LONG = 1000L
private const val PERCENT_MULTIPLIER = 100.0
private const val SECONDS_PER_MINUTE = 60L
private const val TIME_PADDING_CHARACTER = '0'
private const val TIME_SECONDS_WIDTH = 2

// Obtains the simulator view model and wires its state and actions into the screen.
@Composable
internal fun DriveSimulatorRoute(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scoped to the nearest ViewModelStoreOwner, so simulator state outlives recomposition.
    val viewModel: DriveSimulatorViewModel = hiltViewModel()
    // Collection stops while the lifecycle is below STARTED, so a backgrounded screen receives no
    // simulator updates.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Play and pause share one toggle, which picks its action from isPlaying in the most recently
    // collected state.
    DriveSimulatorScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        onScenarioSelect = viewModel::selectScenario,
        onPlayPause = { if (uiState.isPlaying) viewModel.pause() else viewModel.play() },
        onRestart = viewModel::restart,
        onSpeedChange = viewModel::setPlaybackSpeed,
        onScrub = viewModel::scrubTo,
        modifier = modifier,
    )
}
