/*
 * Turns a driver's road report, or a vote on an existing event, into repository calls. The
 * report's position, matched road and detected limit are taken from the current driving-assist
 * state. Both operations run inside runCatching, so a missing state, a missing position, a blank
 * event id or a repository exception comes back as a failed Result instead of being thrown.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.GeoCoordinate
import com.galreto.nextlimit.core.model.SpeedLimit
import java.time.Instant
import java.util.UUID

class DefaultCommunityReportingService(
    private val drivingAssistService: DrivingAssistService,
    private val repository: CommunityReportRepository,
    private val idGenerator: () -> String = { UUID.randomUUID().toString() },
    private val clock: Clock = Clock { Instant.now() },
) : CommunityReportingService {
    override suspend fun submit(
        type: CommunityReportType,
        reportedSpeedLimit: SpeedLimit?,
    ): Result<CommunityRoadReport> = runCatching {
        val state = requireNotNull(drivingAssistService.state.value) { "Driving state unavailable" }
        // The position supplies both the coordinate and the report timestamp, so the report is
        // dated to the location fix, not to the moment of submission.
        val position = requireNotNull(state.vehiclePosition) { "Vehicle position unavailable" }
        // The road fields stay null when no road is matched, and the report is still sent.
        repository.submit(
            CommunityRoadReport(
                id = idGenerator(),
                position = GeoCoordinate(position.latitude, position.longitude),
                segmentId = state.matchedRoad?.segmentId,
                direction = state.matchedRoad?.direction,
                type = type,
                reportedSpeedLimit = reportedSpeedLimit,
                detectedSpeedLimit = state.currentSpeedLimit.value,
                timestamp = position.timestamp,
                regionId = state.matchedRoad?.regionId,
                osmWayId = state.matchedRoad?.osmWayId,
            ),
        )
    }

    override suspend fun validate(eventId: String, stillPresent: Boolean): Result<Unit> =
        runCatching {
            require(eventId.isNotBlank())
            // A true stillPresent becomes CONFIRM and false becomes DISPUTE. The vote time comes
            // from the injectable clock.
            repository.vote(
                eventId = eventId,
                vote = if (stillPresent) CommunityReportVote.CONFIRM else CommunityReportVote.DISPUTE,
                observedAt = clock.now(),
            )
        }
}
