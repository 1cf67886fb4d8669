/*
 * Turns each vehicle location into a driving-assist state through map matching, horizon analysis,
 * travel-time estimates and deceleration advice, and publishes the result and its diagnostics on
 * state flows. onLocation() and datasetsChanged() both run under one mutex, so a dataset swap
 * never interleaves with a location being processed, and both touch the matcher's and analyzer's
 * running state. The dataset is checked on the first location and again after every change; while
 * it is not ready, locations are not matched and return null. Health is INITIALIZING after a
 * successful check, READY or DEGRADED per match, and UNAVAILABLE when the dataset is missing or
 * unreadable.
 */
package com.galreto.nextlimit.provider.osm

import android.database.sqlite.SQLiteException
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.DrivingAssistService
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.domain.OfflineDatasetActivationNotifier
import com.galreto.nextlimit.core.domain.SpeedLimitDiagnosticsSource
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import com.galreto.nextlimit.core.model.HorizonDiagnostics
import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimitAvailability
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.debug.SpeedLimitDebugLogger
import com.galreto.nextlimit.provider.osm.eta.TravelTimeEstimator
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer
import com.galreto.nextlimit.provider.osm.matching.MapMatchResult
import com.galreto.nextlimit.provider.osm.matching.StatefulMapMatcher
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Converts m/s to km/h, e.g. 25 m/s × 3.6 = 90 km/h.
 */
private const val KILOMETERS_PER_HOUR_PER_METER_PER_SECOND = 3.6

/**
 * The offline speed-limit pipeline: each location is matched to the road graph, the horizon ahead
 * is analyzed, the time to each change is estimated and the deceleration advice asked for, and the
 * result is published as the driving-assist state.
 */
@Singleton
class OfflineDrivingAssistService @Inject internal constructor(
    private val store: AndroidRoadSegmentStore,
    private val matcher: StatefulMapMatcher,
    private val horizonAnalyzer: HorizonAnalyzer,
    private val travelTimeEstimator: TravelTimeEstimator,
    private val decelerationAdvisor: DecelerationAdvisor,
    private val configuration: DrivingAssistConfiguration,
    private val dispatcherProvider: DispatcherProvider,
    private val debugLogger: SpeedLimitDebugLogger,
    private val dynamicRoadDataSource: DynamicRoadDataSource,
) : DrivingAssistService, SpeedLimitDiagnosticsSource, OfflineDatasetActivationNotifier {
    /**
     * kotlinx Mutex is not reentrant, so code running under this lock must not call onLocation()
     * or datasetsChanged().
     */
    private val mutex = Mutex()
    /**
     * Also read by unmatchedState() to carry the last known limit forward, so clearing it on a
     * dataset change drops that fallback.
     */
    private val mutableState = MutableStateFlow<DrivingAssistState?>(null)
    private val mutableCandidates = MutableStateFlow<List<MapMatchCandidateDiagnostics>>(emptyList())
    private val mutableHorizon = MutableStateFlow<HorizonDiagnostics?>(null)
    private val mutableHealth = MutableStateFlow(ProviderHealth.INITIALIZING)
    /**
     * Null means checkAvailability() must run before the next location is processed.
     */
    private val mutableAvailability = MutableStateFlow<SpeedLimitAvailability?>(null)

    override val state: StateFlow<DrivingAssistState?> = mutableState.asStateFlow()
    override val candidates: StateFlow<List<MapMatchCandidateDiagnostics>> = mutableCandidates.asStateFlow()
    override val horizon: StateFlow<HorizonDiagnostics?> = mutableHorizon.asStateFlow()
    val health: StateFlow<ProviderHealth> = mutableHealth.asStateFlow()

    /**
     * Null until the offline dataset has been checked.
     */
    val availability: StateFlow<SpeedLimitAvailability?> = mutableAvailability.asStateFlow()
    /**
     * Read from the source on each access rather than stored here.
     */
    val dynamicRoadData: StateFlow<DynamicRoadDataBundle> get() = dynamicRoadDataSource.current

    suspend fun onLocation(location: VehicleLocation): DrivingAssistState? =
        withContext(dispatcherProvider.default) {
            mutex.withLock {
                // Only the first location after startup or after a dataset change queries the
                // store; later ones reuse the cached result, so a dataset that becomes usable
                // later is picked up only through datasetsChanged().
                val availability = mutableAvailability.value ?: checkAvailability()
                // The published state, candidates and horizon stay as they were while the dataset
                // is not ready.
                if (availability != SpeedLimitAvailability.READY) return@withLock null
                val match = matcher.match(location)
                // Candidates are published for both outcomes, so diagnostics show what was
                // considered even when nothing matched.
                mutableCandidates.value = match.candidates
                val state = when (match) {
                    is MapMatchResult.Matched -> matchedState(match, location)
                    is MapMatchResult.Unmatched -> {
                        debugLogger.log(location, match, null)
                        mutableHorizon.value = null
                        // This must run before the new state is published below, because it reads
                        // the previous state to get the last known limit.
                        unmatchedState(location)
                    }
                }
                mutableHealth.value = if (match is MapMatchResult.Matched) ProviderHealth.READY else ProviderHealth.DEGRADED
                mutableState.value = state
                state
            }
        }

    /**
     * A new dataset was installed: the store reopens its file and the matching and horizon state
     * start over.
     */
    override suspend fun datasetsChanged() = withContext(dispatcherProvider.io) {
        // Moves to the IO dispatcher, where the store is closed and queried, and takes the same
        // mutex as onLocation(), so no location sees a half-reset pipeline.
        mutex.withLock {
            store.close()
            matcher.reset()
            horizonAnalyzer.reset()
            mutableState.value = null
            mutableCandidates.value = emptyList()
            mutableHorizon.value = null
            // Queried only after everything is cleared, and sets availability and health for the
            // new dataset.
            checkAvailability()
            // Returns Unit so that the function's result is not checkAvailability()'s value.
            Unit
        }
    }

    private fun matchedState(match: MapMatchResult.Matched, location: VehicleLocation): DrivingAssistState {
        val horizon = horizonAnalyzer.analyze(match, location)
        debugLogger.log(location, match, horizon)
        mutableHorizon.value = HorizonDiagnostics(
            horizon.analyzedSegmentCount, horizon.analyzedDistanceMeters, horizon.branchConfidence, horizon.stopReason.name,
        )
        val speedKph = location.speedKph()
        // Each change gets a travel time from its distance and the raw m/s speed; e.g. 500 m at 25
        // m/s is 20 s, and a missing speed or one under 1 m/s leaves it null.
        val upcoming = horizon.upcoming.map { change ->
            change.copy(estimatedSeconds = travelTimeEstimator.estimateSeconds(change.distanceMeters, location.speedMetersPerSecond))
        }
        // Advice looks only at the nearest change, and is Unknown when there is none.
        val next = upcoming.minByOrNull { it.distanceMeters }
        return DrivingAssistState(
            vehicleSpeedKph = speedKph,
            currentSpeedLimit = horizon.current,
            upcomingChanges = upcoming,
            matchedRoad = match.match,
            roadName = horizon.roadName,
            confidence = horizon.currentConfidence,
            updatedAt = location.timestamp,
            decelerationAdvice = next?.let {
                // The advisor gets the target limit in km/h, or null when that limit is unknown.
                decelerationAdvisor.advise(speedKph, it.speedLimit.value?.kilometersPerHour, it.distanceMeters, it.estimatedSeconds)
            } ?: DecelerationAdvice.Unknown,
            upcomingRoadWorks = horizon.upcomingRoadWorks,
            upcomingSafetyZones = horizon.upcomingSafetyZones,
            upcomingCommunityReports = horizon.upcomingCommunityReports,
            vehiclePosition = location,
        )
    }

    /**
     * Off the road graph the last known limit is kept, marked as such, with nothing ahead.
     */
    private fun unmatchedState(location: VehicleLocation): DrivingAssistState {
        // Only a limit that has a value is carried, and it keeps being carried across unmatched
        // fixes: after a 50 km/h match and then two unmatched fixes, both report 50 marked as last
        // known.
        val lastLimit = mutableState.value?.currentSpeedLimit?.takeIf { it.value != null }
        return DrivingAssistState(
            vehicleSpeedKph = location.speedKph(),
            currentSpeedLimit = lastLimit ?: SpeedLimitInfo.UNKNOWN,
            currentSpeedLimitIsLastKnown = lastLimit != null,
            upcomingChanges = emptyList(),
            matchedRoad = null,
            roadName = null,
            confidence = ProviderConfidence.NONE,
            updatedAt = location.timestamp,
            vehiclePosition = location,
        )
    }

    /**
     * A store with at least one segment is READY, an empty one NO_DATASET, and an SQLiteException
     * while counting INVALID_DATASET; any other exception reaches the caller.
     */
    private fun checkAvailability(): SpeedLimitAvailability {
        val availability = try {
            if (store.segmentCount() > 0) SpeedLimitAvailability.READY else SpeedLimitAvailability.NO_DATASET
        } catch (error: SQLiteException) {
            SpeedLimitAvailability.INVALID_DATASET
        }
        mutableAvailability.value = availability
        // A ready dataset only raises health to INITIALIZING; it becomes READY on the first
        // matched location.
        mutableHealth.value = if (availability == SpeedLimitAvailability.READY) ProviderHealth.INITIALIZING else ProviderHealth.UNAVAILABLE
        return availability
    }

    /**
     * E.g. 12.5 m/s gives 45 km/h; a missing, NaN, infinite or negative speed gives null.
     */
    private fun VehicleLocation.speedKph(): Double? =
        speedMetersPerSecond?.takeIf { it.isFinite() && it >= 0.0 }?.times(KILOMETERS_PER_HOUR_PER_METER_PER_SECOND)
}
