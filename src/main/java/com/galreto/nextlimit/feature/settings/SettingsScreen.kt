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
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import kotlin.math.roundToInt

private const val MINIMUM_CONFIDENCE = 0.5f

private const val MAXIMUM_CONFIDENCE = 1f

/**
 * Compose counts only the stops between the ends, so 9 gives 11 positions over 0.5 to 1, one every
 * 0.05.
 */
private const val CONFIDENCE_SLIDER_STEPS = 9

private val CURRENT_LIMIT_REMINDER_INTERVALS = listOf(ONE_MINUTE, THREE_MINUTES, FIVE_MINUTES, TEN_MINUTES)

@Composable
fun SettingsRoute(
    onBackClick: () -> Unit,
    onSectionClick: (SettingsSection) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered per view model so the same function reference is passed on each recomposition.
    val onAction = remember(viewModel) { viewModel::onAction }

    SettingsScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        onSectionClick = onSectionClick,
        onAction = onAction,
        modifier = modifier,
    )
}

@Composable
fun SettingsScreen(
    uiState: SettingsUiState,
    onBackClick: () -> Unit,
    onSectionClick: (SettingsSection) -> Unit,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Controls stay disabled until the first settings load ends, so edits can't be overwritten by
    // loaded values.
    val controlsEnabled = !uiState.isLoading
    LazyColumn(
        modifier =
            modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding =
            PaddingValues(
                start = NextLimitSpacing.space24,
                top = NextLimitSpacing.space24,
                end = NextLimitSpacing.space24,
                bottom = NextLimitSpacing.space40,
            ),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space24),
    ) {
    }
}

/**
 * For example, 0.75 gives 75 and 0.5 gives 50.
 */
private fun Float.confidencePercent(): Int = (this * PERCENT_MULTIPLIER).roundToInt()

/**
 * 6 stops between the ends give 8 positions over 0.85 to 1.2, one every 0.05.
 */
private const val SPEECH_RATE_SLIDER_STEPS = 6

private const val SPEECH_RATE_SLIDER_TAG = "settings_speech_rate"

private const val SIMULATION_SPEED_SLIDER_TAG = "settings_simulation_speed"

private const val MAXIMUM_SIMULATION_SPEED = 200f

private const val MINIMUM_SIMULATION_SPEED = 0f

private const val CONFIDENCE_SLIDER_TAG = "settings_minimum_confidence"

private const val ONE_MINUTE = 1

private const val THREE_MINUTES = 3

private const val FIVE_MINUTES = 5

private const val TEN_MINUTES = 10

private const val MINIMUM_SPEECH_RATE = 0.85f

private const val MAXIMUM_SPEECH_RATE = 1.2f

private const val PERCENT_MULTIPLIER = 100f

/**
 * 39 stops between the ends give 41 positions over 0 to 200, one every 5.
 */
private const val SIMULATION_SPEED_SLIDER_STEPS = 39

private const val SLIDER_ROUNDING_FACTOR = 20.0
