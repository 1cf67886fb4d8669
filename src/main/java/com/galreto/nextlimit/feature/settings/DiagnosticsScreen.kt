/*
 * Shows the diagnostics settings screen: the route wires a view model and a system file-save
 * picker to a stateless screen that draws only what it is given. State flows from
 * `DiagnosticsViewModel.uiState` into `DiagnosticsScreen`, and user actions flow back out as
 * callbacks. Choosing export opens the picker, and the chosen location is handed to
 * `exportDiagnostic`. The private extension functions turn each enum value into a localized label
 * or an indicator state, so the screen never reads raw enum names.
 */
package com.galreto.nextlimit.feature.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.ConnectionIndicatorState
import com.galreto.nextlimit.core.designsystem.ConnectionStatusRow
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SettingsRow

/**
 * Suggested name shown in the system save dialog; the user may rename it before confirming.
 */
private const val DIAGNOSTIC_EXPORT_FILE_NAME = "nextlimit-diagnostic.json"

@Composable
internal fun DiagnosticsRoute(
    onBackClick: () -> Unit,
    onDriveSimulatorClick: () -> Unit = {},
    onGpsReplayClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: DiagnosticsViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so the screen stops collecting state while it is in the
    // background and resumes when it returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The launcher is remembered across recompositions, and its callback receives the chosen
    // document URI, or null when the picker is dismissed.
    val exportDocument = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri ->
        if (uri != null) {
            // The URI is passed as a string, so the view model gets no Android `Uri` type; a
            // cancelled picker never reaches this call and leaves the export status unchanged.
            viewModel.exportDiagnostic(uri.toString())
        }
    }

    // All view-model and launcher wiring stays in the route, so the screen can be driven by a
    // hand-built `DiagnosticsUiState` with plain lambdas.
    DiagnosticsScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        onDriveSimulatorClick = onDriveSimulatorClick,
        onGpsReplayClick = onGpsReplayClick,
        onExportClick = { exportDocument.launch(DIAGNOSTIC_EXPORT_FILE_NAME) },
        modifier = modifier,
    )
}

@Composable
internal fun DiagnosticsScreen(
    uiState: DiagnosticsUiState,
    onBackClick: () -> Unit,
    onDriveSimulatorClick: () -> Unit = {},
    onGpsReplayClick: () -> Unit = {},
    onExportClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Remembered so the scroll position survives recomposition when `uiState` updates.
    val scrollState = rememberScrollState()
    // Modifier order matters: the background is drawn before the insets padding so it fills behind
    // the system bars. The insets padding comes before `verticalScroll`, so scrolled content stays
    // inside the safe area. Horizontal padding is applied inside the scroll container.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(scrollState)
            .padding(horizontal = NextLimitSpacing.space24),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
    ) {
        SettingsScreenHeader(
            title = stringResource(R.string.diagnostics_title),
            onBackClick = onBackClick,
        )
        Text(
            text = stringResource(R.string.diagnostics_description),
            style = NextLimitTypography.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20)) {
                // One status row per item, in list order; an empty `items` list still draws an
                // empty card.
                uiState.items.forEach { item ->
                    ConnectionStatusRow(
                        label = item.kind.label(),
                        status = item.status.label(),
                        state = item.status.indicatorState(),
                    )
                }
            }
        }
        // The whole details card is omitted when there are no details, rather than showing an
        // empty card.
        if (uiState.details.isNotEmpty()) {
            PremiumCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                    // Each detail becomes a caption line of the form "label : value", for example
                    // a GPS speed label followed by its already-formatted value.
                    uiState.details.forEach { detail ->
                        Text(
                            text = "${detail.kind.label()} : ${detail.value}",
                            style = NextLimitTypography.caption,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            OutlinedButton(
                onClick = onExportClick,
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.exportStatus != DiagnosticExportStatus.EXPORTING,
            ) {
                // The button text stays the idle label for every status; progress and outcome
                // appear in the caption below instead.
                Text(stringResource(R.string.diagnostics_export_idle))
            }
            // The caption appears only once an export has started, showing the exporting, success
            // or error label.
            if (uiState.exportStatus != DiagnosticExportStatus.IDLE) {
                Text(
                    text = uiState.exportStatus.label(),
                    style = NextLimitTypography.caption,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            SettingsRow(
                title = stringResource(R.string.diagnostics_drive_simulator),
                modifier = Modifier.fillMaxWidth(),
                description = stringResource(R.string.diagnostics_drive_simulator_description),
                onClick = onDriveSimulatorClick,
            )
            SettingsRow(
                title = stringResource(R.string.diagnostics_gps_replay),
                modifier = Modifier.fillMaxWidth(),
                description = stringResource(R.string.diagnostics_gps_replay_description),
                onClick = onGpsReplayClick,
            )
        }
    }
}

/**
 * The `when` is an expression over an enum, so it must be exhaustive: adding a `DiagnosticKind`
 * constant fails compilation until it gets a label here. It is composable because `stringResource`
 * must be read during composition.
 */
@Composable
private fun DiagnosticKind.label(): String = stringResource(
    when (this) {
        DiagnosticKind.POSITION -> R.string.diagnostics_position
        DiagnosticKind.MAP_DATA -> R.string.diagnostics_map_data
        DiagnosticKind.AUDIO -> R.string.diagnostics_audio
        DiagnosticKind.NETWORK -> R.string.diagnostics_network
    },
)

/**
 * Maps each status to its text label, which is paired in each row with the colour state from
 * `indicatorState`.
 */
@Composable
private fun DiagnosticStatus.label(): String = stringResource(
    when (this) {
        DiagnosticStatus.READY -> R.string.diagnostics_ready
        DiagnosticStatus.INITIALIZING -> R.string.diagnostics_initializing
        DiagnosticStatus.WARNING -> R.string.diagnostics_warning
        DiagnosticStatus.ERROR -> R.string.diagnostics_error
    },
)

/**
 * Not composable, since it needs no resources. It reuses the connection indicator's four states,
 * so, for example, a WARNING item shows as DEGRADED.
 */
private fun DiagnosticStatus.indicatorState(): ConnectionIndicatorState = when (this) {
    DiagnosticStatus.READY -> ConnectionIndicatorState.CONNECTED
    DiagnosticStatus.INITIALIZING -> ConnectionIndicatorState.CONNECTING
    DiagnosticStatus.WARNING -> ConnectionIndicatorState.DEGRADED
    DiagnosticStatus.ERROR -> ConnectionIndicatorState.DISCONNECTED
}

/**
 * Each detail kind maps to exactly one string resource. Adding a kind to `DiagnosticDetailKind`
 * requires a matching branch and resource here.
 */
@Composable
private fun DiagnosticDetailKind.label(): String = stringResource(
    when (this) {
        DiagnosticDetailKind.GPS_POSITION -> R.string.diagnostics_gps_position
        DiagnosticDetailKind.GPS_BEARING -> R.string.diagnostics_gps_bearing
        DiagnosticDetailKind.GPS_SPEED -> R.string.diagnostics_gps_speed
        DiagnosticDetailKind.GPS_ACCURACY -> R.string.diagnostics_gps_accuracy
        DiagnosticDetailKind.MATCHED_SEGMENT -> R.string.diagnostics_matched_segment
        DiagnosticDetailKind.ROAD_NAME -> R.string.diagnostics_road_name
        DiagnosticDetailKind.OSM_WAY_ID -> R.string.diagnostics_osm_way_id
        DiagnosticDetailKind.TRAVEL_DIRECTION -> R.string.diagnostics_direction
        DiagnosticDetailKind.MATCHING_CONFIDENCE -> R.string.diagnostics_matching_confidence
        DiagnosticDetailKind.SPEED_LIMIT_SOURCE -> R.string.diagnostics_limit_source
        DiagnosticDetailKind.CURRENT_SPEED_LIMIT -> R.string.diagnostics_current_limit
        DiagnosticDetailKind.CURRENT_SPEED_LIMIT_CONFIDENCE ->
            R.string.diagnostics_limit_confidence
        DiagnosticDetailKind.NEXT_SPEED_LIMIT -> R.string.diagnostics_next_limit
        DiagnosticDetailKind.NEXT_DISTANCE -> R.string.diagnostics_next_distance
        DiagnosticDetailKind.UPCOMING_SPEED_LIMITS -> R.string.diagnostics_upcoming_limits
        DiagnosticDetailKind.CANDIDATE_SEGMENTS -> R.string.diagnostics_candidates
        DiagnosticDetailKind.ANALYZED_SEGMENTS -> R.string.diagnostics_analyzed_segments
        DiagnosticDetailKind.HORIZON_DISTANCE -> R.string.diagnostics_horizon_distance
        DiagnosticDetailKind.BRANCH_CONFIDENCE -> R.string.diagnostics_branch_confidence
        DiagnosticDetailKind.HORIZON_STATE -> R.string.diagnostics_horizon_state
        DiagnosticDetailKind.TEMPORARY_RESTRICTIONS -> R.string.diagnostics_temporary_restrictions
        DiagnosticDetailKind.ROAD_WORKS -> R.string.diagnostics_road_works
        DiagnosticDetailKind.COMMUNITY_DATA -> R.string.diagnostics_community_data
        DiagnosticDetailKind.DECELERATION_ADVICE -> R.string.diagnostics_deceleration_advice
        DiagnosticDetailKind.DATASET_REGION_VERSION ->
            R.string.diagnostics_dataset_region_version
        DiagnosticDetailKind.DYNAMIC_DATA_VERSION -> R.string.diagnostics_dynamic_data_version
        DiagnosticDetailKind.NETWORK_STATUS -> R.string.diagnostics_network_status
        DiagnosticDetailKind.LAST_SYNC -> R.string.diagnostics_last_sync
        DiagnosticDetailKind.GPS_REPLAY -> R.string.diagnostics_replay_state
    },
)

/**
 * Used only by the caption under the export button, which shows it only for non-IDLE statuses.
 */
@Composable
private fun DiagnosticExportStatus.label(): String = stringResource(
    when (this) {
        DiagnosticExportStatus.IDLE -> R.string.diagnostics_export_idle
        DiagnosticExportStatus.EXPORTING -> R.string.diagnostics_exporting
        DiagnosticExportStatus.SUCCESS -> R.string.diagnostics_export_success
        DiagnosticExportStatus.ERROR -> R.string.diagnostics_export_error
    },
)
