/*
 * Drives a scenario-based drive simulator screen. The route obtains a Hilt view model, collects
 * its UI state, and hands that state plus callbacks to stateless composables. User actions go back
 * up through those callbacks to the view model's select, play or pause, restart, speed and scrub
 * methods, and the screen redraws from the new state it emits. The only local UI state is the
 * dropdown's expanded flag and the speed row's scroll position. The formatting helpers at the end
 * turn nullable overlay values into localized text, falling back to the "unknown" or "none"
 * strings.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.MetricLabel
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulationScenario
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorUiState
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel
import com.galreto.nextlimit.feature.settings.simulator.SimulationOverlayUiState
import com.galreto.nextlimit.feature.settings.simulator.SimulationPlaybackSpeed
import com.galreto.nextlimit.feature.settings.simulator.SimulationScenarioId
import com.galreto.nextlimit.feature.settings.simulator.SimulationUpcomingChange
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The Double divisor lets the cooldown show fractional seconds, for example 1500 ms becomes 1.5.
 * The Long divisor further down truncates elapsed time to whole seconds, so 1500 ms becomes 1.
 */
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
    // hiltViewModel resolves the view model from the current ViewModelStoreOwner, so the same
    // instance and its playback state survive recomposition.
    val viewModel: DriveSimulatorViewModel = hiltViewModel()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // backgrounded screen does not keep consuming state updates.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The play or pause lambda reads isPlaying from the latest collected state when it runs. One
    // button therefore calls pause while playing and play otherwise.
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

/*
 * Main drive simulator layout: places the header, scenario picker, playback
 * controls, timeline and decision overlay in a scrolling list.
 */
@Composable
internal fun DriveSimulatorScreen(
    uiState: DriveSimulatorUiState,
    onBackClick: () -> Unit,
    onScenarioSelect: (SimulationScenarioId) -> Unit,
    onPlayPause: () -> Unit,
    onRestart: () -> Unit,
    onSpeedChange: (SimulationPlaybackSpeed) -> Unit,
    onScrub: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the inset padding, so it fills the area behind the system
    // bars while the content stays inside the safe drawing area. contentPadding sets no top
    // padding, so the header starts right at the inset edge.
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
        // The list always holds the same six fixed items. LazyColumn is used here for scrolling
        // rather than for a dynamic list.
        item {
            SettingsScreenHeader(
                title = stringResource(R.string.drive_simulator_title),
                onBackClick = onBackClick,
            )
        }
        item { DebugDeviceTestNotice() }
        item { ScenarioSelector(uiState = uiState, onScenarioSelected = onScenarioSelect) }
        item {
            PlaybackControls(
                isPlaying = uiState.isPlaying,
                playbackSpeed = uiState.playbackSpeed,
                onPlayPauseClick = onPlayPause,
                onRestartClick = onRestart,
                onPlaybackSpeedSelected = onSpeedChange,
            )
        }
        item {
            TimelineControl(
                elapsedMs = uiState.elapsedMs,
                durationMs = uiState.durationMs,
                onScrub = onScrub,
            )
        }
        item { DecisionOverlay(overlay = uiState.overlay, voiceStatus = uiState.voiceStatus) }
    }
}

// Scenario selector: a header, and a button that shows the chosen scenario and opens a
// dropdown listing all scenarios.
@Composable
private fun ScenarioSelector(
    uiState: DriveSimulatorUiState,
    onScenarioSelected: (SimulationScenarioId) -> Unit,
) {
    // If no scenario matches selectedScenarioId, or the list is empty, selectedScenario is null.
    // The button then shows the "choose scenario" prompt instead of a title.
    val selectedScenario = uiState.scenarios.firstOrNull { scenario ->
        scenario.id == uiState.selectedScenarioId
    }
    // rememberSaveable keeps the menu open or closed across configuration changes such as
    // rotation, unlike plain remember.
    var expanded by rememberSaveable { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionHeader(stringResource(R.string.drive_simulator_scenario))
        // The Box gives DropdownMenu a parent to anchor to, so the menu opens at the button's
        // position.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = NextLimitDimensions.buttonHeight),
                shape = MaterialTheme.shapes.medium,
            ) {
                Text(
                    text = selectedScenario?.title
                        ?: stringResource(R.string.drive_simulator_choose_scenario),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                    style = NextLimitTypography.status,
                )
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                // Each item reports its id and then closes the menu. Choosing the scenario that is
                // already selected still calls onScenarioSelected again.
                uiState.scenarios.forEach { scenario ->
                    DropdownMenuItem(
                        text = { Text(scenario.title) },
                        onClick = {
                            onScenarioSelected(scenario.id)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

// Helpers for the scenario selector: reading and setting the expanded flag, and
// the click handler that collapses the menu and reports the chosen scenario.

private fun isExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

private fun setExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/**
 * Does the same job as the inline dropdown item handler, but on an explicit MutableState. It
 * clears the expanded flag before forwarding the scenario id.
 */
private fun onScenarioItemClick(
    onScenarioSelected: (SimulationScenarioId) -> Unit,
    scenario: DriveSimulationScenario,
    expanded: MutableState<Boolean>
) {
    setExpanded(expanded, false)
    onScenarioSelected(scenario.id)
}

// The playback controls card: play or pause and restart buttons, followed by a
// horizontally scrollable row of playback speed chips.
@Composable
private fun PlaybackControls(
    isPlaying: Boolean,
    playbackSpeed: SimulationPlaybackSpeed,
    onPlayPauseClick: () -> Unit,
    onRestartClick: () -> Unit,
    onPlaybackSpeedSelected: (SimulationPlaybackSpeed) -> Unit,
) {
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
            ) {
                // The label follows isPlaying, but the click always goes to onPlayPauseClick,
                // which decides between play and pause itself. Equal weights split the row between
                // the two buttons.
                PrimaryDriveButton(
                    text = stringResource(
                        if (isPlaying) {
                            R.string.drive_simulator_pause
                        } else {
                            R.string.drive_simulator_play
                        },
                    ),
                    onClick = onPlayPauseClick,
                    modifier = Modifier.weight(1f),
                )
                SecondaryDriveButton(
                    text = stringResource(R.string.drive_simulator_restart),
                    onClick = onRestartClick,
                    modifier = Modifier.weight(1f),
                )
            }
            Text(
                text = stringResource(R.string.drive_simulator_playback_speed),
                style = NextLimitTypography.caption,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // horizontalScroll lets the speed chips run past the screen width on narrow devices
            // instead of being squeezed.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            ) {
                SimulationPlaybackSpeed.entries.forEach { speed ->
                    val isSelected = speed == playbackSpeed
                    // Remembering the lambda per callback and speed keeps the same onClick
                    // instance across recompositions. It is rebuilt only when the callback or the
                    // speed changes.
                    val rowOnSpeedClick = remember(onPlaybackSpeedSelected, speed) {
                        { onPlaybackSpeedSelected(speed) }
                    }
                    // The chip whose speed equals the current playbackSpeed is drawn as selected.
                    // The label formats speed.multiplier through a string resource.
                    FilterChip(
                        selected = isSelected,
                        onClick = rowOnSpeedClick,
                        label = {
                            Text(
                                text = stringResource(
                                    R.string.drive_simulator_playback_multiplier,
                                    speed.multiplier,
                                ),
                            )
                        },
                        modifier = Modifier
                            .heightIn(min = NextLimitDimensions.minimumTouchTarget),
                    )
                }
            }
        }
    }
}

/**
 * Shows elapsed and total time and a slider that maps between a 0 to 1 fraction and milliseconds
 * in both directions.
 */
@Composable
private fun TimelineControl(
    elapsedMs: Long,
    durationMs: Long,
    onScrub: (Long) -> Unit,
) {
    // Converts elapsed time into slider progress, for example 30000 of 120000 ms gives 0.25. The
    // clamp pins an elapsed time past the duration at 1. A zero or negative duration gives 0,
    // which avoids dividing by zero.
    val progress = if (durationMs > 0L) {
        (elapsedMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    val timelineDescription = stringResource(R.string.drive_simulator_timeline)
    // Both times go through formatElapsedTime, for example 65000 ms of 120000 ms reads "1:05" and
    // "2:00" inside the resource pattern.
    val timelineValue = stringResource(
        R.string.drive_simulator_timeline_value,
        formatElapsedTime(elapsedMs),
        formatElapsedTime(durationMs),
    )
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = timelineDescription,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = NextLimitTypography.status,
                )
                Text(
                    text = timelineValue,
                    color = MaterialTheme.colorScheme.primary,
                    style = NextLimitTypography.caption,
                )
            }
            // Converts the slider fraction back to milliseconds and rounds it, for example 0.25
            // times 120000 gives 30000. Keying on durationMs rebuilds the lambda when the duration
            // changes, so scrubs are not scaled by an old duration.
            val scrub = remember(onScrub, durationMs) {
                { value: Float -> onScrub((value.toDouble() * durationMs).roundToLong()) }
            }
            // Accessibility services get the timeline label and the readable time text instead of
            // the slider's raw fraction.
            val timelineSemantics = remember<SemanticsPropertyReceiver.() -> Unit>(timelineDescription, timelineValue) {
                {
                    contentDescription = timelineDescription
                    stateDescription = timelineValue
                }
            }
            // The slider is disabled when durationMs is zero or less, the same case in which
            // progress is forced to 0. valueRange matches the 0 to 1 progress scale.
            Slider(
                value = progress,
                onValueChange = scrub,
                enabled = durationMs > 0L,
                valueRange = 0f..1f,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(properties = timelineSemantics),
            )
        }
    }
}

// Lays out the simulator's overlay panel: the metric summary, upcoming limits,
// candidate, decision, announcement, audio and provider status rows.
@Composable
private fun DecisionOverlay(overlay: SimulationOverlayUiState, voiceStatus: VoiceTestStatus) {
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
        SectionHeader(stringResource(R.string.drive_simulator_overlay))
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                MetricSummary(overlay)
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                OverlayRow(
                    stringResource(R.string.drive_simulator_upcoming_limits),
                    formatUpcomingChanges(overlay.upcomingChanges),
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_candidate),
                    formatCandidate(overlay.candidateLimitKph, overlay.candidateDistanceMeters),
                )
                // A missing trigger distance shows the "unknown" string instead of a number.
                OverlayRow(
                    stringResource(R.string.drive_simulator_trigger_distance),
                    overlay.triggerDistanceMeters.distanceOrUnknown(),
                )
                // Shows the last decision kind's name, or "unknown" if there is no decision yet.
                // This row is always emphasized.
                OverlayRow(
                    stringResource(R.string.drive_simulator_decision),
                    overlay.lastDecision?.kind?.name ?: stringResource(R.string.drive_simulator_unknown),
                    true,
                )
                // The detail row is left out completely when there is no last decision.
                overlay.lastDecision?.let { decision ->
                    // Only show the detail row when the decision carries a non-blank reason.
                    decision.reason.takeIf { it.isNotBlank() }?.let { reason ->
                        OverlayRow(
                            stringResource(R.string.drive_simulator_decision_detail),
                            stringResource(
                                R.string.drive_simulator_decision_detail_value,
                                decision.kind.name,
                                reason,
                            ),
                        )
                    }
                }
                // A null announcement shows the "none" string, not "unknown", because nothing has
                // been spoken yet.
                OverlayRow(
                    stringResource(R.string.drive_simulator_last_spoken),
                    overlay.lastSpokenAnnouncement ?: stringResource(R.string.drive_simulator_none),
                )
                // The audio status is emphasized only while its value is SPEAKING.
                OverlayRow(
                    stringResource(R.string.drive_simulator_audio_status),
                    voiceStatus.name,
                    voiceStatus == VoiceTestStatus.SPEAKING,
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_cooldown),
                    cooldownText(overlay.cooldownRemainingMs),
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_provider_confidence),
                    confidenceText(overlay.providerConfidence),
                )
                // Location quality and provider health are shown by their name property, not by a
                // localized string.
                OverlayRow(
                    stringResource(R.string.drive_simulator_location_quality),
                    overlay.locationQuality.name,
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_provider_health),
                    overlay.providerHealth.name,
                )
            }
        }
    }
}

/**
 * Puts the simulated speed and the current limit side by side in two equal-width metric labels.
 */
@Composable
private fun MetricSummary(overlay: SimulationOverlayUiState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space24),
        verticalAlignment = Alignment.Top,
    ) {
        MetricLabel(
            value = stringResource(R.string.drive_simulator_speed_value, overlay.simulatedSpeedKph.roundToInt()),
            label = stringResource(R.string.drive_simulator_simulated_speed),
            modifier = Modifier.weight(1f),
        )
        MetricLabel(
            value = overlay.currentLimitKph.speedLimitOrUnknown(),
            label = stringResource(R.string.drive_simulator_current_limit),
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Two-column label and value row. The emphasize flag switches the value color to primary.
 */
@Composable
private fun OverlayRow(
    label: String,
    value: String,
    emphasize: Boolean = false,
) {
    // Each Text has weight 1, so label and value each take half the width. The value is
    // right-aligned, and Top alignment keeps wrapped values level with the first line of the
    // label.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = if (emphasize) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.End,
            style = NextLimitTypography.status,
        )
    }
}

/**
 * Lists the upcoming limit changes in one string, each one formatted the same way as the candidate
 * row.
 */
@Composable
private fun formatUpcomingChanges(changes: List<SimulationUpcomingChange>): String {
    // An empty list shows "none". Otherwise each change becomes a limit-and-distance pair, and the
    // pairs are joined with the separator resource.
    if (changes.isEmpty()) return stringResource(R.string.drive_simulator_none)
    return changes.map { change ->
        formatCandidate(
            limitKph = change.targetLimitKph,
            distanceMeters = change.distanceMeters,
        )
    }.joinToString(stringResource(R.string.drive_simulator_changes_separator))
}

/**
 * Formats a limit and a distance, filling each missing part with "unknown".
 */
@Composable
private fun formatCandidate(limitKph: Int?, distanceMeters: Double?): String {
    // "None" is shown only when both parts are null. With one part missing, for example limit 50
    // and no distance, the result is "50" with "unknown" in the distance slot.
    if (limitKph == null && distanceMeters == null) return stringResource(R.string.drive_simulator_none)
    val speed = limitKph?.toString() ?: stringResource(R.string.drive_simulator_unknown)
    val distance = distanceMeters?.let {
        // The distance is rounded to whole meters, for example 149.6 becomes 150.
        stringResource(R.string.drive_simulator_distance_value, it.roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)
    return stringResource(R.string.drive_simulator_change_value, speed, distance)
}

/**
 * Formats a nullable distance in meters, rounded, or "unknown" when it is null.
 */
@Composable
private fun Double?.distanceOrUnknown(): String =
    this?.let {
        stringResource(R.string.drive_simulator_distance_value, it.roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)

/**
 * Formats a nullable speed limit with the speed string, or "unknown" when it is null.
 */
@Composable
private fun Int?.speedLimitOrUnknown(): String =
    this?.let {
        stringResource(R.string.drive_simulator_speed_value, it)
    } ?: stringResource(R.string.drive_simulator_unknown)

/**
 * Shows provider confidence as a whole percentage, or "unknown" when it is null.
 */
@Composable
private fun confidenceText(confidence: Double?): String =
    confidence?.let {
        // The value is clamped to the 0 to 1 range before scaling, so 0.874 shows 87 and an
        // out-of-range 1.2 shows 100.
        stringResource(R.string.drive_simulator_confidence_value, (it.coerceIn(0.0, 1.0) * PERCENT_MULTIPLIER).roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)

/**
 * A positive cooldown shows the remaining seconds. Zero or negative shows the "inactive" string.
 */
@Composable
private fun cooldownText(cooldownRemainingMs: Long): String =
    if (cooldownRemainingMs > 0L) {
        // The remaining time is passed as a Double in seconds, for example 2500 ms becomes 2.5.
        // The resource pattern controls how it is displayed.
        stringResource(
            R.string.drive_simulator_cooldown_value,
            cooldownRemainingMs / MILLIS_PER_SECOND,
        )
    } else {
        stringResource(R.string.drive_simulator_inactive)
    }

/**
 * Formats milliseconds as minutes and zero-padded seconds. Minutes do not roll over into hours, so
 * 3600000 ms reads "60:00".
 */
private fun formatElapsedTime(elapsedMs: Long): String {
    // Negative input is clamped to 0, and the integer division truncates, so 65999 ms becomes 65
    // seconds.
    val totalSeconds = elapsedMs.coerceAtLeast(0L) / MILLIS_PER_SECOND_LONG
    // Pads the seconds to two digits, so 65 seconds reads "1:05" rather than "1:5".
    return "${totalSeconds / SECONDS_PER_MINUTE}:${(totalSeconds % SECONDS_PER_MINUTE).toString().padStart(TIME_SECONDS_WIDTH, TIME_PADDING_CHARACTER)}"
}
