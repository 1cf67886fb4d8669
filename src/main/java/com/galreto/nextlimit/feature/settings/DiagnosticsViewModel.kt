/*
 * Builds the diagnostics screen from live sources and exports it. Seven flows feed readings, which
 * turns each combined snapshot into three status rows plus the provider and data detail lines.
 * uiState then adds the dynamic sync lines and the export status and sorts all details by kind.
 * The init coroutine waits for an installed region and stores one sync result in dynamicDataSync.
 * exportDiagnostic reads the current uiState value, so the file holds what the screen shows at
 * that moment.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DiagnosticDocumentWriter
import com.galreto.nextlimit.core.domain.DynamicRoadDataSynchronizer
import com.galreto.nextlimit.core.domain.GpsReplayController
import com.galreto.nextlimit.core.domain.NetworkStatusSource
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.SpeedLimitDiagnosticsSource
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import com.galreto.nextlimit.core.model.GpsReplayState
import com.galreto.nextlimit.core.model.GpsReplayStatus
import com.galreto.nextlimit.core.model.HorizonDiagnostics
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import com.galreto.nextlimit.core.model.NetworkConnection
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.SpeedLimit
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Synchronized dynamic road data of the installed region, with the time it arrived. */
private data class DynamicDataSync(val bundle: DynamicRoadDataBundle, val syncedAt: Instant)

/**
 * Status rows and detail lines from the provider, the offline maps, the network, the GPS replay
 * and the dynamic road data of the first installed region, synchronized once on opening. The
 * export writes the same rows and details as JSON to the document the user created.
 */
class DiagnosticsViewModel @Inject constructor(
    private val diagnosticsSource: SpeedLimitDiagnosticsSource,
    private val offlineMapManager: OfflineMapManager,
    private val dynamicRoadDataSynchronizer: DynamicRoadDataSynchronizer,
    private val networkStatusSource: NetworkStatusSource,
    private val gpsReplayController: GpsReplayController,
    private val diagnosticDocumentWriter: DiagnosticDocumentWriter,
    private val clock: Clock,
) : ViewModel() {
    /**
     * Null until a synchronization succeeds; after a failure it stays null and the sync lines
     * never appear.
     */
    private val dynamicDataSync = MutableStateFlow<DynamicDataSync?>(null)
    /**
     * Set only by exportDiagnostic; uiState republishes it.
     */
    private val exportStatus = MutableStateFlow(DiagnosticExportStatus.IDLE)
    /**
     * combine's typed overloads take at most five flows, so state and horizon are paired first and
     * destructured in the lambda. Nothing is emitted until every source has emitted once, and
     * until then uiState shows its initial value.
     */
    private val readings = combine(
        combine(diagnosticsSource.state, diagnosticsSource.horizon, ::Pair),
        diagnosticsSource.candidates,
        offlineMapManager.statuses,
        networkStatusSource.status,
        gpsReplayController.state,
    ) { (state, horizon), candidates, statuses, network, replay ->
        DiagnosticsUiState(
            items = listOf(
                DiagnosticItemUiState(DiagnosticKind.POSITION, positionStatus(state)),
                DiagnosticItemUiState(DiagnosticKind.MAP_DATA, mapDataStatus(statuses.values)),
                DiagnosticItemUiState(DiagnosticKind.NETWORK, networkStatus(network)),
            ),
            details = providerDetails(state, candidates, horizon) +
                dataDetails(statuses.values, network, replay),
        )
    }

    /**
     * Eagerly starts collecting when the view model is created, so uiState.value is current for an
     * export even if no screen collects it. sortedBy orders DiagnosticDetailKind by declaration
     * order, giving a fixed line order whichever source produced each line.
     */
    val uiState: StateFlow<DiagnosticsUiState> =
        combine(readings, dynamicDataSync, exportStatus) { base, sync, export ->
            base.copy(details = (base.details + syncDetails(sync)).sortedBy { it.kind }, exportStatus = export)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, DiagnosticsUiState())

    init {
        viewModelScope.launch {
            // Suspends until some region reports an installed version; if none ever does, the
            // coroutine waits until viewModelScope is cancelled and no sync happens.
            val installed = offlineMapManager.statuses.first { statuses -> statuses.values.any { it.installedVersion != null } }
            // Takes the first installed region in the map's iteration order; other installed
            // regions are not synchronized.
            val regionId = installed.values.first { it.installedVersion != null }.regionId
            // One attempt only. A failed Result is dropped, and on success the arrival time comes
            // from the injected clock.
            dynamicRoadDataSynchronizer.synchronize(regionId).onSuccess { bundle ->
                dynamicDataSync.value = DynamicDataSync(bundle, clock.now())
            }
        }
    }

    /**
     * Writes the current state as indented JSON to documentUri and reports progress through
     * exportStatus.
     */
    fun exportDiagnostic(documentUri: String) {
        // A call made while an export is running is ignored, not queued.
        if (exportStatus.value == DiagnosticExportStatus.EXPORTING) return
        exportStatus.value = DiagnosticExportStatus.EXPORTING
        viewModelScope.launch {
            // The snapshot is taken once, so readings that change during the write are not
            // included.
            val state = uiState.value
            // The result holds exportedAt as an ISO instant, then status keyed by kind name, for
            // example "POSITION": "READY", then details keyed by detail kind. toString(2) indents
            // by two spaces. associate keeps the last value if two entries share a key.
            val content = JSONObject()
                .put("exportedAt", clock.now().toString())
                .put("status", JSONObject(state.items.associate { it.kind.name to it.status.name }))
                .put("details", JSONObject(state.details.associate { it.kind.name to it.value }))
                .toString(2)
            exportStatus.update {
                // Any failed Result from the writer becomes ERROR; its exception is not kept.
                if (diagnosticDocumentWriter.write(documentUri, content).isSuccess) {
                    DiagnosticExportStatus.SUCCESS
                } else {
                    DiagnosticExportStatus.ERROR
                }
            }
        }
    }
}

/**
 * A null state and a missing position both read as INITIALIZING, and REDUCED and POOR share
 * WARNING.
 */
private fun positionStatus(state: DrivingAssistState?): DiagnosticStatus =
    when (state?.vehiclePosition?.quality) {
        null -> DiagnosticStatus.INITIALIZING
        LocationQuality.GOOD -> DiagnosticStatus.READY
        LocationQuality.REDUCED, LocationQuality.POOR -> DiagnosticStatus.WARNING
        LocationQuality.UNAVAILABLE -> DiagnosticStatus.ERROR
    }

/**
 * Checked in priority order: any installed version wins, so one installed region plus one FAILED
 * download is READY. With none installed, a failure gives ERROR, any other lifecycle besides
 * NOT_INSTALLED gives INITIALIZING, and an empty or all NOT_INSTALLED set gives WARNING.
 */
private fun mapDataStatus(statuses: Collection<OfflineMapStatus>): DiagnosticStatus = when {
    statuses.any { it.installedVersion != null } -> DiagnosticStatus.READY
    statuses.any { it.lifecycle == OfflineMapLifecycle.FAILED } -> DiagnosticStatus.ERROR
    statuses.any { it.lifecycle != OfflineMapLifecycle.NOT_INSTALLED } -> DiagnosticStatus.INITIALIZING
    else -> DiagnosticStatus.WARNING
}

/**
 * The connection is checked first, so a disconnected network is ERROR whatever its validated flag;
 * connected but unvalidated is WARNING.
 */
private fun networkStatus(network: NetworkConnection): DiagnosticStatus = when {
    !network.connected -> DiagnosticStatus.ERROR
    !network.validated -> DiagnosticStatus.WARNING
    else -> DiagnosticStatus.READY
}

/** GPS fix, map match, limits and horizon; lines without a value are left out. */
private fun providerDetails(
    state: DrivingAssistState?,
    candidates: List<MapMatchCandidateDiagnostics>,
    horizon: HorizonDiagnostics?,
): List<DiagnosticDetailUiState> {
    // Without a provider state no provider lines are produced, while the data and sync lines still
    // appear.
    if (state == null) return emptyList()
    val position = state.vehiclePosition
    val match = state.matchedRoad
    val next = state.nextChange
    // listOfNotNull drops only lines built through let on a null value. Source, current limit and
    // its confidence, upcoming limits, candidates, road works, community data and deceleration
    // advice are always present, even as an empty string. Locale.ROOT keeps a dot as decimal
    // separator: coordinates get six places, while bearing, speed and accuracy round to whole
    // units. Upcoming limits read like "50 km/h @ 320 m, 90 km/h @ 1450 m" and candidates like
    // "segment (0.87)".
    return listOfNotNull(
        position?.let { detail(DiagnosticDetailKind.GPS_POSITION, "%.6f, %.6f".format(Locale.ROOT, it.latitude, it.longitude)) },
        position?.bearingDegrees?.let { detail(DiagnosticDetailKind.GPS_BEARING, "%.0f°".format(Locale.ROOT, it)) },
        state.vehicleSpeedKph?.let { detail(DiagnosticDetailKind.GPS_SPEED, "%.0f km/h".format(Locale.ROOT, it)) },
        position?.let { detail(DiagnosticDetailKind.GPS_ACCURACY, "%.0f m".format(Locale.ROOT, it.accuracyMeters)) },
        match?.let { detail(DiagnosticDetailKind.MATCHED_SEGMENT, it.segmentId) },
        state.roadName?.let { detail(DiagnosticDetailKind.ROAD_NAME, it) },
        match?.osmWayId?.let { detail(DiagnosticDetailKind.OSM_WAY_ID, it.toString()) },
        match?.direction?.let { detail(DiagnosticDetailKind.TRAVEL_DIRECTION, it.name) },
        match?.let { detail(DiagnosticDetailKind.MATCHING_CONFIDENCE, confidence(it.confidence.value)) },
        detail(DiagnosticDetailKind.SPEED_LIMIT_SOURCE, state.currentSpeedLimit.source.name),
        detail(DiagnosticDetailKind.CURRENT_SPEED_LIMIT, limit(state.currentSpeedLimit.value)),
        detail(DiagnosticDetailKind.CURRENT_SPEED_LIMIT_CONFIDENCE, confidence(state.currentSpeedLimit.confidence.value)),
        next?.let { detail(DiagnosticDetailKind.NEXT_SPEED_LIMIT, limit(it.speedLimit.value)) },
        next?.let { detail(DiagnosticDetailKind.NEXT_DISTANCE, meters(it.distanceMeters)) },
        detail(
            DiagnosticDetailKind.UPCOMING_SPEED_LIMITS,
            state.upcomingChanges.joinToString { "${limit(it.speedLimit.value)} @ ${meters(it.distanceMeters)}" },
        ),
        detail(
            DiagnosticDetailKind.CANDIDATE_SEGMENTS,
            candidates.joinToString { "${it.segmentId} (%.2f)".format(Locale.ROOT, it.score) },
        ),
        horizon?.let { detail(DiagnosticDetailKind.ANALYZED_SEGMENTS, it.analyzedSegmentCount.toString()) },
        horizon?.let { detail(DiagnosticDetailKind.HORIZON_DISTANCE, meters(it.analyzedDistanceMeters)) },
        horizon?.let { detail(DiagnosticDetailKind.BRANCH_CONFIDENCE, confidence(it.branchConfidence.value)) },
        horizon?.let { detail(DiagnosticDetailKind.HORIZON_STATE, it.stopReason) },
        detail(DiagnosticDetailKind.ROAD_WORKS, state.upcomingRoadWorks.size.toString()),
        detail(DiagnosticDetailKind.COMMUNITY_DATA, state.upcomingCommunityReports.size.toString()),
        detail(DiagnosticDetailKind.DECELERATION_ADVICE, state.decelerationAdvice.toString()),
    )
}

/** Installed datasets, network and GPS replay. */
private fun dataDetails(
    statuses: Collection<OfflineMapStatus>,
    network: NetworkConnection,
    replay: GpsReplayState,
): List<DiagnosticDetailUiState> = listOf(
    detail(
        DiagnosticDetailKind.DATASET_REGION_VERSION,
        statuses.filter { it.installedVersion != null }.joinToString { "${it.regionId} ${it.installedVersion}" },
    ),
    detail(
        DiagnosticDetailKind.NETWORK_STATUS,
        "${network.transport.name}${if (network.validated) "" else " (not validated)"}${if (network.metered) ", metered" else ""}",
    ),
    detail(
        DiagnosticDetailKind.GPS_REPLAY,
        if (replay.status == GpsReplayStatus.LIVE_GPS) {
            // Live GPS shows only the status name. A replay adds the file name and progress as
            // index/count, for example 12/300; a null file name becomes empty, and trim strips
            // only the ends.
            replay.status.name
        } else {
            "${replay.status.name} ${replay.fileName.orEmpty()} ${replay.currentEventIndex}/${replay.eventCount}".trim()
        },
    ),
)

/**
 * Before a successful sync there are no lines; after it there are three: restriction count, region
 * with version, and the arrival instant in ISO form.
 */
private fun syncDetails(sync: DynamicDataSync?): List<DiagnosticDetailUiState> {
    if (sync == null) return emptyList()
    return listOf(
        detail(DiagnosticDetailKind.TEMPORARY_RESTRICTIONS, sync.bundle.restrictions.size.toString()),
        detail(DiagnosticDetailKind.DYNAMIC_DATA_VERSION, "${sync.bundle.regionId} ${sync.bundle.version}"),
        detail(DiagnosticDetailKind.LAST_SYNC, sync.syncedAt.toString()),
    )
}

/**
 * Every line, including the export keys, is built through this one helper.
 */
private fun detail(kind: DiagnosticDetailKind, value: String) = DiagnosticDetailUiState(kind, value)

/**
 * A null limit prints "unknown"; a limit of 90 prints "90 km/h".
 */
private fun limit(limit: SpeedLimit?): String = limit?.let { "${it.kilometersPerHour} km/h" } ?: "unknown"

/**
 * Rounds half up to whole meters: 1234.5 and 1234.6 both print "1235 m".
 */
private fun meters(distance: Double): String = "%.0f m".format(Locale.ROOT, distance)

/**
 * NaN marks an unknown confidence; otherwise two decimals are kept, so 0.876 prints "0.88".
 */
private fun confidence(value: Double): String = if (value.isNaN()) "unknown" else "%.2f".format(Locale.ROOT, value)
