/*
 * Shows and drives the replay of a recorded GPS trace. GpsReplayRoute collects the replay,
 * offline-map, driving and audio states from GpsReplayViewModel, turns the screen's callbacks into
 * view-model calls and opens the system document picker for imports. GpsReplayScreen draws four
 * cards from those states: the trace and its progress, playback speed and controls, the drive
 * pipeline's current and next limits, and the announcement audio. Its only state of its own is the
 * chosen playback speed, which it passes along whenever a play is requested.
 */
package com.galreto.nextlimit.feature.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.R
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.GpsReplayPlaybackSpeed
import com.galreto.nextlimit.core.model.GpsReplayState
import com.galreto.nextlimit.core.model.GpsReplayStatus
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.SpeedLimit
import kotlin.math.roundToInt

/** GPX files come with several MIME types depending on the app that shares them. */
private val TRACE_MIME_TYPES = arrayOf("application/gpx+xml", "application/xml", "text/xml", "application/octet-stream")

/** Statuses in which a loaded trace can be played. */
private val PLAYABLE_STATUSES = setOf(GpsReplayStatus.READY, GpsReplayStatus.PAUSED, GpsReplayStatus.COMPLETED)

/**
 * A started replay also starts the drive session, so the pipeline runs on the replayed fixes;
 * going back to live GPS stops it.
 */
@Composable
fun GpsReplayRoute(
    onBack: () -> Unit,
    onStartSession: () -> Unit,
    onStopSession: () -> Unit,
    onOpenOfflineMaps: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: GpsReplayViewModel = hiltViewModel(),
) {
    // Each flow is collected only while the lifecycle is at least STARTED, and its last value is
    // kept for recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val mapStatuses by viewModel.mapStatuses.collectAsStateWithLifecycle()
    val drivingState by viewModel.drivingState.collectAsStateWithLifecycle()
    val audioState by viewModel.audioState.collectAsStateWithLifecycle()
    // The picker gives null when cancelled, and nothing is imported then.
    val importTrace = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.importDocument(uri.toString())
    }
    // Play and built-in play hand onStartSession to the view model together with the chosen speed,
    // so the screen never starts the session by itself. Live GPS goes the other way: it switches
    // the view model first and only then stops the session.
    GpsReplayScreen(
        state = state,
        mapStatuses = mapStatuses,
        drivingState = drivingState,
        audioState = audioState,
        onBack = onBack,
        onImport = { importTrace.launch(TRACE_MIME_TYPES) },
        onPlay = { speed -> viewModel.play(speed, onStartSession) },
        onPlayBuiltIn = { speed -> viewModel.playBuiltIn(speed, onStartSession) },
        onPause = viewModel::pause,
        onRestart = viewModel::restart,
        onUseLiveGps = {
            viewModel.useLiveGps()
            onStopSession()
        },
        onOpenOfflineMaps = onOpenOfflineMaps,
        onEnableAnnouncements = viewModel::enableAnnouncements,
        onTestVoice = viewModel::testVoice,
        modifier = modifier,
    )
}

@Composable
internal fun GpsReplayScreen(
    state: GpsReplayState,
    mapStatuses: Map<String, OfflineMapStatus>,
    drivingState: DrivingSessionUiState,
    audioState: GpsReplayAudioUiState,
    onBack: () -> Unit,
    onImport: () -> Unit,
    onPlay: (GpsReplayPlaybackSpeed) -> Unit,
    onPlayBuiltIn: (GpsReplayPlaybackSpeed) -> Unit,
    onPause: () -> Unit,
    onRestart: () -> Unit,
    onUseLiveGps: () -> Unit,
    onOpenOfflineMaps: () -> Unit,
    onEnableAnnouncements: () -> Unit,
    onTestVoice: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Seeded from state.playbackSpeed only on first composition, so later changes to
    // state.playbackSpeed do not overwrite the choice. As an enum value it survives configuration
    // changes and process recreation. Picking a chip changes only this value, which takes effect
    // at the next play or built-in play.
    var speed by rememberSaveable { mutableStateOf(state.playbackSpeed) }
    // Insets are applied before verticalScroll so the scrolling content stays inside the safe
    // area. The horizontal padding comes after it so it is part of the scrolled content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = NextLimitSpacing.space24),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
    ) {
        SettingsScreenHeader(title = stringResource(R.string.gps_replay_title), onBackClick = onBack)
        Caption(stringResource(R.string.gps_replay_description))
        DebugDeviceTestNotice()
        // The map prompt appears when no region has an installed version, and an empty status map
        // counts as that case.
        if (mapStatuses.values.none { it.installedVersion != null }) {
            PremiumCard(modifier = Modifier.fillMaxWidth()) {
                Caption(stringResource(R.string.gps_replay_map_missing))
                OutlinedButton(onClick = onOpenOfflineMaps) {
                    Text(stringResource(R.string.gps_replay_open_offline_maps))
                }
            }
        }
        SectionHeader(stringResource(R.string.gps_replay_trace))
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                // The status is shown by its enum name, which is not translated.
                Line(stringResource(R.string.gps_replay_status, state.status.name))
                // A null file name switches to the no-file text instead of formatting null into
                // the file line.
                Line(state.fileName?.let { stringResource(R.string.gps_replay_file, it) } ?: stringResource(R.string.gps_replay_no_file))
                // Progress stays hidden until the trace has events; with index 12 of 340 events,
                // the resource is formatted with 12 and 340.
                if (state.eventCount > 0) {
                    Line(stringResource(R.string.gps_replay_progress, state.currentEventIndex, state.eventCount))
                }
                state.error?.let { Line(stringResource(R.string.gps_replay_error, it)) }
                OutlinedButton(onClick = onImport, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.gps_replay_import))
                }
                // Import and built-in play are never disabled, whatever the status. Built-in play
                // uses the speed chosen below, not state.playbackSpeed.
                OutlinedButton(onClick = { onPlayBuiltIn(speed) }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.gps_replay_play_built_in))
                }
            }
        }
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                Caption(stringResource(R.string.gps_replay_speed))
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
                ) {
                    // There is one chip per GpsReplayPlaybackSpeed entry in declaration order,
                    // each labelled with its multiplier. The row scrolls sideways when the chips
                    // do not fit.
                    GpsReplayPlaybackSpeed.entries.forEach { entry ->
                        FilterChip(
                            selected = entry == speed,
                            onClick = { speed = entry },
                            label = { Text(stringResource(R.string.gps_replay_speed_value, entry.multiplier)) },
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                    // While PLAYING, the primary button becomes Pause. Otherwise Play is enabled
                    // only for READY, PAUSED and COMPLETED, so a status such as LIVE_GPS leaves it
                    // disabled.
                    if (state.status == GpsReplayStatus.PLAYING) {
                        PrimaryDriveButton(
                            text = stringResource(R.string.gps_replay_pause),
                            onClick = onPause,
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        PrimaryDriveButton(
                            text = stringResource(R.string.gps_replay_play),
                            onClick = { onPlay(speed) },
                            modifier = Modifier.weight(1f),
                            enabled = state.status in PLAYABLE_STATUSES,
                        )
                    }
                    // Restart accepts the same statuses as Play plus PLAYING, so a running replay
                    // can be restarted without pausing first.
                    SecondaryDriveButton(
                        text = stringResource(R.string.gps_replay_restart),
                        onClick = onRestart,
                        modifier = Modifier.weight(1f),
                        enabled = state.status in PLAYABLE_STATUSES || state.status == GpsReplayStatus.PLAYING,
                    )
                }
                // Live GPS is disabled only when the status is already LIVE_GPS, so it can
                // interrupt a replay in any other state.
                SecondaryDriveButton(
                    text = stringResource(R.string.gps_replay_live_gps),
                    onClick = onUseLiveGps,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.status != GpsReplayStatus.LIVE_GPS,
                )
            }
        }
        SectionHeader(stringResource(R.string.gps_replay_drive))
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                // The session state is shown by its enum name. The limit lines go through
                // limitText, so a null limit reads as unknown.
                Line(stringResource(R.string.gps_replay_session, drivingState.sessionState.name))
                Line(stringResource(R.string.gps_replay_current_limit, limitText(drivingState.currentLimit)))
                // The next-limit line needs a known distance, which is rounded to the nearest
                // whole number, e.g. 149.6 becomes 150. A null nextLimit still shows as unknown
                // here.
                drivingState.distanceToNextLimit?.let { distance ->
                    Line(stringResource(R.string.gps_replay_next_limit, limitText(drivingState.nextLimit), distance.roundToInt()))
                }
                // The road line is left out when no road name is known.
                drivingState.roadName?.let { Line(stringResource(R.string.gps_replay_road, it)) }
            }
        }
        SectionHeader(stringResource(R.string.gps_replay_audio))
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                // The enable prompt shows only while announcements are off; the engine and test
                // statuses below show in either case.
                if (!audioState.announcementsEnabled) {
                    Caption(stringResource(R.string.gps_replay_announcements_off))
                    OutlinedButton(onClick = onEnableAnnouncements) {
                        Text(stringResource(R.string.gps_replay_enable_announcements))
                    }
                }
                Line(stringResource(R.string.gps_replay_speech_engine, audioState.speechEngineState.name))
                Line(stringResource(R.string.gps_replay_voice_status, audioState.voiceTestStatus.name))
                // Test voice stays enabled whatever audioState holds.
                OutlinedButton(onClick = onTestVoice, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.gps_replay_test_voice))
                }
            }
        }
    }
}

/**
 * Formats a known limit from kilometersPerHour into the limit text and falls back to the unknown
 * text for null. It must be composable because stringResource reads the current configuration.
 */
@Composable
private fun limitText(limit: SpeedLimit?): String =
    limit?.let { stringResource(R.string.gps_replay_limit_value, it.kilometersPerHour) }
        ?: stringResource(R.string.gps_replay_unknown)

/**
 * Value text in the status style and onSurface color, used for every value line in the cards.
 */
@Composable
private fun Line(text: String) {
    Text(text = text, style = NextLimitTypography.status, color = MaterialTheme.colorScheme.onSurface)
}

/**
 * Secondary text in the caption style and onSurfaceVariant color, used for descriptions and
 * prompts.
 */
@Composable
private fun Caption(text: String) {
    Text(text = text, style = NextLimitTypography.caption, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
