/*
 * Adapts the offline driving-assist service to the speed-limit provider interface by turning each
 * published state into a speed-limit snapshot. Locations are passed on to the service, and health
 * and snapshots are read straight from its flows, so this class keeps no state of its own.
 */
package com.galreto.nextlimit.provider.osm

import com.galreto.nextlimit.core.domain.SpeedLimitProvider
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.RoadPosition
import com.galreto.nextlimit.core.model.SpeedLimitChange
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.VehicleLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The driving service's view of the offline pipeline: it feeds locations in and reads speed-limit
 * snapshots out.
 */
@Singleton
class OsmSpeedLimitProvider @Inject constructor(
    private val service: OfflineDrivingAssistService,
) : SpeedLimitProvider {
    override val health: StateFlow<ProviderHealth> = service.health

    /**
     * Null states, as before the first location or after a dataset change, are dropped, so
     * collectors only see converted snapshots.
     */
    val snapshots: Flow<SpeedLimitSnapshot> = service.state.filterNotNull().map { it.toSnapshot() }

    override suspend fun onLocation(location: VehicleLocation): SpeedLimitSnapshot? =
        service.onLocation(location)?.toSnapshot()

    /**
     * Two confidences are kept apart: the limit's own confidence goes to
     * currentSpeedLimitConfidence, while the snapshot's overall confidence is the map match's, or
     * NONE off the road graph. Health is read when converting, so a later conversion can carry
     * newer health than the state had. The last-known flag is dropped when there is no limit
     * value.
     */
    private fun DrivingAssistState.toSnapshot(): SpeedLimitSnapshot = SpeedLimitSnapshot(
        currentSpeedLimit = currentSpeedLimit.value,
        currentSpeedLimitIsLastKnown = currentSpeedLimitIsLastKnown && currentSpeedLimit.value != null,
        currentSpeedLimitConfidence = confidence,
        nextChange = nextChange?.let { change ->
            SpeedLimitChange(
                speedLimit = change.speedLimit.value,
                distanceMeters = change.distanceMeters,
                confidence = change.confidence,
                roadPosition = RoadPosition(segmentId = change.segmentId),
                estimatedSeconds = change.estimatedSeconds,
                source = change.speedLimit.source,
            )
        },
        roadPosition = RoadPosition(segmentId = matchedRoad?.segmentId, roadName = roadName),
        confidence = matchedRoad?.confidence ?: ProviderConfidence.NONE,
        providerHealth = health.value,
        observedAt = updatedAt,
        upcomingSafetyZones = upcomingSafetyZones,
        decelerationAdvice = decelerationAdvice,
    )
}
