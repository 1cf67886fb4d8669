package com.galreto.nextlimit.feature.driving

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

private const val MAXIMUM_DISPLAYED_FOLLOWING_CHANGES = 2
const val ANNOUNCEMENT_FEEDBACK_DURATION_MILLIS = 1_800L
private const val FEEDBACK_FADE_DURATION_MILLIS = 250
private const val LIMIT_TRANSITION_DURATION_MILLIS = 300
private const val METERS_PER_KILOMETER = 1000

private val MAXIMUM_PORTRAIT_CONTENT_WIDTH = 720.dp
private val MAXIMUM_LANDSCAPE_CONTENT_WIDTH = 1_080.dp
private val LARGE_SPEED_SIGN_SIZE = 208.dp
private val COMPACT_SPEED_SIGN_SIZE = 144.dp

@Composable
internal fun DrivingRoute(
    onStopSession: () -> Unit,
    onStopped: () -> Unit,
    onDashboardClick: () -> Unit,
    viewModel: DrivingViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val view = LocalView.current
    // Applies the keep-screen-on setting and restores the previous one on dispose.
    DisposableEffect(view, state.keepDrivingScreenOn) {
        // A changed setting disposes the previous effect first, so this reads the value from
        // before this screen changed it, not this screen's own.
        val wasKeepScreenOn = view.keepScreenOn
        view.keepScreenOn = state.keepDrivingScreenOn
        onDispose { view.keepScreenOn = wasKeepScreenOn }
    }

    // Keyed on both callbacks so DrivingScreen receives the same lambda across recompositions
    // until either changes; the session is always stopped before onStopped runs.
    val stopAndReturn = remember(onStopSession, onStopped) {
        {
            onStopSession()
            onStopped()
        }
    }
    DrivingScreen(
        state = state,
        onStopSession = stopAndReturn,
        onDashboardClick = onDashboardClick,
        onSubmitReport = viewModel::submitReport,
        onValidateReport = viewModel::validateCommunityReport,
    )
}
