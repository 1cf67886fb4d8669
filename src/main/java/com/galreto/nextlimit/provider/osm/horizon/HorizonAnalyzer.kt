/*
 * Looks ahead along the road graph from the vehicle's matched segment. It walks forward segment by
 * segment, records where the resolved speed limit changes, and attaches road works, control zones
 * and community reports found along the way. analyze turns the walk into a HorizonPlan whose
 * distances are measured from the start of the matched segment, and caches it. Later calls on the
 * same segment with the same dynamic-data signature reuse that plan and only subtract the
 * vehicle's current distance along the segment. selectNextSegment chooses the continuation at each
 * node and can end the walk at an ambiguous or sharp branch. A match with no direction skips the
 * walk and reports only a limit that both directions agree on.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitChangeInfo
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.UpcomingCommunityReport
import com.galreto.nextlimit.core.model.UpcomingRoadWork
import com.galreto.nextlimit.core.model.UpcomingSafetyZone
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator
import com.galreto.nextlimit.provider.osm.geometry.angularDifferenceDegrees
import com.galreto.nextlimit.provider.osm.geometry.bearingDegrees
import com.galreto.nextlimit.provider.osm.geometry.projectOnPolyline
import com.galreto.nextlimit.provider.osm.matching.MapMatchResult
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.RoadContinuationPolicy
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import com.galreto.nextlimit.provider.osm.storage.RoadSegmentStore
import java.time.Instant

/**
 * The cached plan carries over between analyze calls until a cache miss replaces it or reset
 * clears it.
 */
internal class HorizonAnalyzer(
    private val store: RoadSegmentStore,
    private val resolver: SpeedLimitResolver,
    private val confidenceCalculator: DrivingConfidenceCalculator,
    private val configuration: DrivingAssistConfiguration,
    private val dynamicRoadDataSource: DynamicRoadDataSource = EmptyDynamicRoadDataSource,
    private val clock: Clock = Clock { Instant.now() },
    private val speedControlZonePolicy: SpeedControlZonePolicy = SpeedControlZonePolicy()
) {
    // Holds only the latest plan, so moving back and forth between two segments rebuilds the plan
    // on every switch.
    private var cachedPlan: HorizonPlan? = null

    fun analyze(
        matched: MapMatchResult.Matched,
        position: VehicleLocation
    ): HorizonResult {
        // The clock is read once, so the signature, the plan build and the expiry checks below all
        // use the same instant.
        val now = clock.now()
        // A match without a direction returns here, before the signature is computed, and leaves
        // cachedPlan untouched.
        if (matched.match.direction == null) return analyzeWithoutDirection(matched)
        val dynamicSignature = dynamicSignature(now)
        // Reuse the plan only while the vehicle stays on the same segment and dynamic data is unchanged.
        val existingPlan = cachedPlan?.takeIf {
            it.segmentId == matched.segment.segmentId && it.dynamicSignature == dynamicSignature
        }
        val cacheHit = existingPlan != null
        val plan = existingPlan ?: buildPlan(matched.segment, dynamicSignature, now).also { cachedPlan = it }
        // The distance is clamped so that a projection past either end of the segment cannot
        // produce a negative distance or an overshoot; with a 120 m segment, a reported 130 m
        // becomes 120 m.
        val distanceAlong = matched.match.distanceAlongSegmentMeters.coerceIn(0.0, matched.segment.lengthMeters)
        // Changes are already in path order. Filtering before take means maxUpcomingChanges counts
        // only the changes inside the horizon.
        val upcoming = plan.changes
            .asSequence()
            .map { planned -> planned.toStateChange(matched, position, distanceAlong) }
            .filter { it.distanceMeters <= configuration.horizonDistanceMeters }
            .take(configuration.maxUpcomingChanges)
            .toList()
        // If the walk reached 1,450 m from the segment start and the vehicle is at 300 m, this
        // gives 1,150 m, capped at horizonDistanceMeters.
        val analyzedDistance = (plan.analyzedDistanceFromSegmentStart - distanceAlong).coerceIn(
            0.0,
            configuration.horizonDistanceMeters
        )
        // Road works and reports are checked again against now, because a cached plan may be older
        // than this call; expired items drop out here, but new items appear only after the
        // signature changes and the plan is rebuilt.
        val roadWorks = plan.roadWorks
            .mapNotNull { it.toStateRoadWork(matched, distanceAlong, now) }
            .filter { it.distanceMeters <= configuration.horizonDistanceMeters }
        val zones = plan.safetyZones
            .map { it.toStateSafetyZone(matched, distanceAlong) }
            .filter { it.distanceMeters <= configuration.horizonDistanceMeters }
        val reports = plan.communityReports
            .mapNotNull { it.toStateCommunityReport(matched, distanceAlong, now) }
            .filter { it.distanceMeters <= configuration.horizonDistanceMeters }
        return HorizonResult(
            current = plan.current,
            currentConfidence = confidenceCalculator.current(matched.match, plan.current),
            upcoming = upcoming,
            roadName = plan.roadName,
            analyzedSegmentIds = plan.analyzedSegmentIds,
            analyzedSegmentCount = plan.analyzedSegmentCount,
            analyzedDistanceMeters = analyzedDistance,
            branchConfidence = plan.branchConfidence,
            stopReason = plan.stopReason,
            cacheHit = cacheHit,
            upcomingRoadWorks = roadWorks,
            upcomingSafetyZones = zones,
            upcomingCommunityReports = reports
        )
    }

    private fun analyzeWithoutDirection(
        matched: MapMatchResult.Matched
    ): HorizonResult {
        val segment = matched.segment
        // Looks for the twin of the matched segment on the same way: it starts at this segment's
        // end, returns to its start and has a different direction.
        val reverse = store.outgoingSegments(segment.toNodeId).firstOrNull { candidate ->
            candidate.wayId == segment.wayId &&
                candidate.fromNodeId == segment.toNodeId &&
                candidate.toNodeId == segment.fromNodeId &&
                candidate.direction != segment.direction
        }
        val current = directionIndependentLimit(segment, reverse)
        return HorizonResult(
            current = current,
            currentConfidence = confidenceCalculator.current(matched.match, current),
            upcoming = emptyList(),
            roadName = segment.name ?: segment.reference,
            analyzedSegmentIds = listOfNotNull(segment.segmentId, reverse?.segmentId),
            analyzedSegmentCount = if (reverse == null) 1 else 2,
            analyzedDistanceMeters = 0.0,
            branchConfidence = ProviderConfidence.NONE,
            stopReason = HorizonStopReason.DIRECTION_UNKNOWN,
            cacheHit = false,
            upcomingRoadWorks = emptyList(),
            upcomingSafetyZones = emptyList(),
            upcomingCommunityReports = emptyList()
        )
    }

    // Returns a limit only when both directions resolve to the same non-null value, and then takes
    // the one with the lower confidence; 50 at 0.9 against 50 at 0.7 yields the 0.7 result.
    // Without a reverse segment the result is UNKNOWN.
    private fun directionIndependentLimit(
        selected: RoadSegment,
        reverse: RoadSegment?
    ): SpeedLimitInfo {
        reverse ?: return SpeedLimitInfo.UNKNOWN
        val selectedLimit = resolver.resolve(selected)
        val reverseLimit = resolver.resolve(reverse)
        return when {
            selectedLimit.value != null && selectedLimit.value == reverseLimit.value ->
                if (selectedLimit.confidence <= reverseLimit.confidence) selectedLimit else reverseLimit
            else -> SpeedLimitInfo.UNKNOWN
        }
    }

    // Also clears the resolver cache, so the next analyze call re-resolves every limit it needs.
    fun reset() {
        cachedPlan = null
        resolver.clearCache()
    }

    // All distances in the plan are measured from the start of initialSegment, so the next segment
    // begins at initialSegment.lengthMeters. The walk extends buildDistance, the horizon plus the
    // initial segment's length, so that the horizon stays covered wherever the vehicle is on that
    // segment.
    private fun buildPlan(
        initialSegment: RoadSegment,
        dynamicSignature: Int,
        now: Instant
    ): HorizonPlan {
        val changes = mutableListOf<PlannedChange>()
        val roadWorks = mutableListOf<PlannedRoadWork>()
        val safetyZones = mutableListOf<PlannedSafetyZone>()
        val communityReports = mutableListOf<PlannedCommunityReport>()
        // These sets de-duplicate overlays across segments within one build, so an item that
        // applies to several segments is kept only at its first position.
        val observedZones = mutableSetOf<String>()
        val observedRoadWorks = mutableSetOf<String>()
        val observedReports = mutableSetOf<String>()
        // visited detects cycles and is separate from analyzedIds, which keeps the order.
        val visited = mutableSetOf(initialSegment.segmentId)
        val analyzedIds = mutableListOf(initialSegment.segmentId)
        // previousInfo holds the last recorded limit and changes only when a change is recorded.
        var previousInfo = resolver.resolve(initialSegment)
        var currentSegment = initialSegment
        var distanceFromSegmentStart = currentSegment.lengthMeters
        var branchConfidence = ProviderConfidence.FULL
        var segmentsTraversed = 0
        // This default remains only when the loop ends because the distance condition fails.
        var stopReason = HorizonStopReason.MAXIMUM_DISTANCE
        val buildDistance = configuration.horizonDistanceMeters + initialSegment.lengthMeters

        // Road works and reports on the starting segment are anchored at 0.0, the segment start.
        collectRoadWorks(
            segment = initialSegment,
            distanceFromSegmentStart = 0.0,
            pathConfidence = branchConfidence,
            now = now,
            observedIds = observedRoadWorks,
            destination = roadWorks
        )
        // A control zone is measured backwards from the segment's end.
        collectSafetyZone(
            segment = initialSegment,
            controlDistanceFromSegmentStart = initialSegment.lengthMeters,
            pathConfidence = branchConfidence,
            observedIds = observedZones,
            destination = safetyZones
        )
        collectCommunityReports(
            segment = initialSegment,
            distanceFromSegmentStart = 0.0,
            pathConfidence = branchConfidence,
            now = now,
            observedIds = observedReports,
            destination = communityReports
        )

        // The condition is checked before a segment is added, so the final distance can overshoot
        // buildDistance by up to one segment length.
        while (distanceFromSegmentStart <= buildDistance) {
            if (changes.size >= configuration.maxUpcomingChanges) {
                stopReason = HorizonStopReason.MAXIMUM_CHANGES
                break
            }
            if (segmentsTraversed >= configuration.maxHorizonSegments) {
                stopReason = HorizonStopReason.MAXIMUM_SEGMENTS
                break
            }

            when (val selection = selectNextSegment(currentSegment)) {
                BranchSelection.End -> {
                    stopReason = HorizonStopReason.END_OF_GRAPH
                    break
                }
                is BranchSelection.Ambiguous -> {
                    // An ambiguous branch lowers the confidence but adds no segment.
                    branchConfidence = minimumConfidence(branchConfidence, selection.confidence)
                    stopReason = selection.reason
                    break
                }
                is BranchSelection.Next -> {
                    val nextSegment = selection.segment
                    // add returns false on a revisit, which ends the walk as a cycle.
                    if (!visited.add(nextSegment.segmentId)) {
                        stopReason = HorizonStopReason.CYCLE
                        break
                    }

                    segmentsTraversed += 1
                    analyzedIds += nextSegment.segmentId
                    // Confidence can only fall. The depth term costs up to 0.1 at
                    // maxHorizonSegments.
                    branchConfidence = minimumConfidence(
                        branchConfidence,
                        selection.confidence,
                        depthConfidence(segmentsTraversed)
                    )

                    val nextInfo = resolver.resolve(nextSegment)
                    val nextSegmentStartDistance = distanceFromSegmentStart
                    collectRoadWorks(
                        segment = nextSegment,
                        distanceFromSegmentStart = nextSegmentStartDistance,
                        pathConfidence = branchConfidence,
                        now = now,
                        observedIds = observedRoadWorks,
                        destination = roadWorks
                    )
                    collectSafetyZone(
                        segment = nextSegment,
                        controlDistanceFromSegmentStart = nextSegmentStartDistance + nextSegment.lengthMeters,
                        pathConfidence = branchConfidence,
                        observedIds = observedZones,
                        destination = safetyZones
                    )
                    collectCommunityReports(
                        segment = nextSegment,
                        distanceFromSegmentStart = nextSegmentStartDistance,
                        pathConfidence = branchConfidence,
                        now = now,
                        observedIds = observedReports,
                        destination = communityReports
                    )

                    // A change is placed at the start of the segment that introduces it. Going
                    // from an unknown limit to a known one also counts as a change.
                    if (isRealChange(previousInfo, nextInfo)) {
                        changes += PlannedChange(
                            speedLimit = nextInfo,
                            distanceFromSegmentStart = nextSegmentStartDistance,
                            segmentId = nextSegment.segmentId,
                            pathConfidence = branchConfidence
                        )
                        previousInfo = nextInfo
                    }

                    distanceFromSegmentStart += nextSegment.lengthMeters
                    currentSegment = nextSegment
                }
            }
        }

        // analyzedSegmentIds keeps at most 32 ids, while analyzedSegmentCount reports the full
        // count.
        return HorizonPlan(
            segmentId = initialSegment.segmentId,
            current = resolver.resolve(initialSegment),
            roadName = initialSegment.name ?: initialSegment.reference,
            changes = changes.toList(),
            analyzedSegmentIds = analyzedIds.take(32),
            analyzedSegmentCount = analyzedIds.size,
            analyzedDistanceFromSegmentStart = distanceFromSegmentStart,
            branchConfidence = branchConfidence,
            stopReason = stopReason,
            dynamicSignature = dynamicSignature,
            roadWorks = roadWorks,
            safetyZones = safetyZones,
            communityReports = communityReports
        )
    }

    // Continuations exclude the segment itself and any immediate U-turn back to its start node.
    private fun selectNextSegment(current: RoadSegment): BranchSelection {
        val continuations = store.outgoingSegments(current.toNodeId)
            .filter { candidate ->
                candidate.segmentId != current.segmentId &&
                    candidate.toNodeId != current.fromNodeId
            }
        // With no continuation the walk stops at END_OF_GRAPH.
        if (continuations.isEmpty()) return BranchSelection.End

        val sameWay = continuations.filter { it.wayId == current.wayId }
        val forward = RoadContinuationPolicy.preferredForwardCandidates(current, continuations)
        // A single forward candidate gets full confidence if any continuation shares the current
        // way, even when the candidate does not; otherwise it gets 0.9.
        if (forward.size == 1) {
            return BranchSelection.Next(
                forward.first(),
                if (sameWay.isNotEmpty()) ProviderConfidence.FULL else ProviderConfidence(0.9)
            )
        }

        // If the current segment has no usable exit bearing, the branch is treated as ambiguous
        // with confidence 0.35.
        val currentBearing = exitBearing(current)
            ?: return BranchSelection.Ambiguous(
                HorizonStopReason.AMBIGUOUS_BRANCH,
                ProviderConfidence(0.35)
            )
        // Rank candidates by how sharply the road turns when entering them.
        val ranked = forward
            .mapNotNull { candidate ->
                val nextBearing = entryBearing(candidate) ?: return@mapNotNull null
                candidate to angularDifferenceDegrees(currentBearing, nextBearing)
            }
            .sortedBy { it.second }
        // If no forward candidate yields an entry bearing, including the case where there are no
        // forward candidates at all, the walk ends as if the graph ended.
        val best = ranked.firstOrNull() ?: return BranchSelection.End
        val second = ranked.getOrNull(1)

        // When the straightest option still turns more than 60°, the walk stops as an improbable
        // turn.
        if (best.second > 60.0) {
            return BranchSelection.Ambiguous(
                HorizonStopReason.IMPROBABLE_TURN,
                ProviderConfidence(0.25)
            )
        }
        // Two options whose turns are within 20° of each other, such as 10° and 25°, cannot be
        // told apart, so the walk stops.
        if (second != null && second.second - best.second < 20.0) {
            return BranchSelection.Ambiguous(
                HorizonStopReason.AMBIGUOUS_BRANCH,
                ProviderConfidence(0.35)
            )
        }

        // A 30° turn gives 1 - 0.075 = 0.925. At 60° the value bottoms out at the floor of 0.85.
        val turnConfidence = (1.0 - (best.second * 0.15 / 60.0)).coerceIn(0.85, 1.0)
        val wayConfidence = if (best.first.wayId == current.wayId) 1.0 else 0.9
        return BranchSelection.Next(best.first, ProviderConfidence(minOf(turnConfidence, wayConfidence)))
    }

    private fun PlannedChange.toStateChange(
        matched: MapMatchResult.Matched,
        position: VehicleLocation,
        distanceAlong: Double
    ): SpeedLimitChangeInfo {
        // Changes lie on later segments, at or beyond the initial segment's length, while
        // distanceAlong is clamped to that length; so this value is never negative in practice.
        val distance = (distanceFromSegmentStart - distanceAlong).coerceAtLeast(0.0)
        return SpeedLimitChangeInfo(
            speedLimit = speedLimit,
            distanceMeters = distance,
            estimatedSeconds = null,
            segmentId = segmentId,
            confidence = confidenceCalculator.upcoming(
                match = matched.match,
                plannedSpeed = speedLimit,
                pathConfidence = pathConfidence
            )
        )
    }

    private fun PlannedRoadWork.toStateRoadWork(
        matched: MapMatchResult.Matched,
        distanceAlong: Double,
        now: Instant
    ): UpcomingRoadWork? {
        // The time and applicability check is repeated, because a cached plan may outlive the road
        // work.
        if (!roadWork.appliesTo(segmentId, direction, now)) return null
        val distance = (distanceFromSegmentStart - distanceAlong).coerceAtLeast(0.0)
        val overlayConfidence = minimumConfidence(
            matched.match.confidence,
            roadWork.confidence,
            pathConfidence
        )
        return UpcomingRoadWork(
            roadWork = roadWork,
            distanceMeters = distance,
            segmentId = segmentId,
            confidence = overlayConfidence
        )
    }

    // Safety zones have no time check and stay for as long as the plan is reused.
    private fun PlannedSafetyZone.toStateSafetyZone(
        matched: MapMatchResult.Matched,
        distanceAlong: Double
    ): UpcomingSafetyZone =
        UpcomingSafetyZone(
            id = id,
            distanceMeters = (zoneStartDistanceFromSegmentStart - distanceAlong).coerceAtLeast(0.0),
            confidence = minimumConfidence(matched.match.confidence, pathConfidence)
        )

    private fun PlannedCommunityReport.toStateCommunityReport(
        matched: MapMatchResult.Matched,
        distanceAlong: Double,
        now: Instant
    ): UpcomingCommunityReport? {
        // A report at 200 m is still shown at distance 0 when the vehicle is at 220 m, and is
        // dropped once the vehicle passes 225 m.
        if (!report.appliesTo(segmentId, wayId, direction, now)) return null
        // Keep a report briefly after passing it, then drop it.
        val minimumAcceptedAlongSegment = distanceFromSegmentStart + 25.0
        if (minimumAcceptedAlongSegment < distanceAlong) return null
        val distance = (distanceFromSegmentStart - distanceAlong).coerceAtLeast(0.0)
        val reportConfidence = minimumConfidence(
            matched.match.confidence,
            report.confidence ?: DEFAULT_PENDING_COMMUNITY_CONFIDENCE,
            pathConfidence
        )
        return UpcomingCommunityReport(
            report = report,
            distanceMeters = distance,
            segmentId = segmentId,
            confidence = reportConfidence
        )
    }

    // Each report is projected onto the segment's geometry to place it within the segment; for
    // example, start 300 m, fraction 0.4 and length 150 m give 360 m.
    private fun collectCommunityReports(
        segment: RoadSegment,
        distanceFromSegmentStart: Double,
        pathConfidence: ProviderConfidence,
        now: Instant,
        observedIds: MutableSet<String>,
        destination: MutableList<PlannedCommunityReport>
    ) {
        val direction = segment.direction.toTravelDirection()
        dynamicRoadDataSource.current.value.communityReports.forEach { report ->
            if (report.id in observedIds || !report.appliesTo(segment.segmentId, segment.wayId, direction, now)) {
                return@forEach
            }
            val projection = projectOnPolyline(
                GeoPoint(report.position.latitude, report.position.longitude),
                segment.geometry
            ) ?: return@forEach
            // A report farther than 50 m from the road is not marked as observed, so a later
            // segment can still claim it.
            if (projection.distanceFromRoadMeters > 50.0) {
                return@forEach
            }
            observedIds += report.id
            destination += PlannedCommunityReport(
                report = report,
                distanceFromSegmentStart = distanceFromSegmentStart +
                    projection.fractionAlongSegment * segment.lengthMeters,
                segmentId = segment.segmentId,
                wayId = segment.wayId,
                direction = direction,
                pathConfidence = pathConfidence
            )
        }
    }

    // The id is keyed on the segment's end node, so segments that end at the same node share one
    // zone. The zone starts zoneLength before the control point, clamped at 0; a control point at
    // 500 m with a 150 m zone starts at 350 m.
    private fun collectSafetyZone(
        segment: RoadSegment,
        controlDistanceFromSegmentStart: Double,
        pathConfidence: ProviderConfidence,
        observedIds: MutableSet<String>,
        destination: MutableList<PlannedSafetyZone>
    ) {
        val zoneLength = speedControlZonePolicy.zoneLengthMeters(segment) ?: return
        val id = "osm-control-zone:${segment.toNodeId}"
        if (id !in observedIds) {
            observedIds += id
            destination += PlannedSafetyZone(
                id = id,
                zoneStartDistanceFromSegmentStart =
                    (controlDistanceFromSegmentStart - zoneLength).coerceAtLeast(0.0),
                pathConfidence = pathConfidence
            )
        }
    }

    // Road works are placed at the start of the segment, with no projection along it.
    private fun collectRoadWorks(
        segment: RoadSegment,
        distanceFromSegmentStart: Double,
        pathConfidence: ProviderConfidence,
        now: Instant,
        observedIds: MutableSet<String>,
        destination: MutableList<PlannedRoadWork>
    ) {
        val direction = segment.direction.toTravelDirection()
        dynamicRoadDataSource.current.value.roadWorks.forEach { roadWork ->
            if (roadWork.id in observedIds || !roadWork.appliesTo(segment.segmentId, direction, now)) {
                return@forEach
            }
            observedIds += roadWork.id
            destination += PlannedRoadWork(
                roadWork = roadWork,
                distanceFromSegmentStart = distanceFromSegmentStart,
                segmentId = segment.segmentId,
                direction = direction,
                pathConfidence = pathConfidence
            )
        }
    }

    // Only restrictions and road works active at now enter the signature, so one becoming active
    // or expiring forces a rebuild. Community reports are included regardless of activity, by id,
    // status and update time.
    private fun dynamicSignature(now: Instant): Int {
        val bundle = dynamicRoadDataSource.current.value
        return listOf(
            bundle.regionId,
            bundle.version,
            bundle.restrictions.filter { it.isActiveAt(now) }.map { it.id to it.updatedAt },
            bundle.roadWorks.filter { it.isActiveAt(now) }.map { it.id to it.updatedAt },
            bundle.communityReports.map { listOf(it.id, it.status, it.updatedAt) }
        ).hashCode()
    }

    // With maxHorizonSegments 20 and 5 segments traversed, this gives 1 - 0.1 × 0.25 = 0.975.
    private fun depthConfidence(traversedSegments: Int): ProviderConfidence {
        val ratio = traversedSegments.toDouble() / configuration.maxHorizonSegments
        return ProviderConfidence((1.0 - 0.1 * ratio).coerceIn(0.0, 1.0))
    }

    // Skips repeated points and uses the first pair of distinct points. It returns null when the
    // geometry has no such pair.
    private fun entryBearing(segment: RoadSegment): Double? =
        segment.geometry.zipWithNext()
            .firstOrNull { (start, end) -> start != end }
            ?.let { (start, end) -> bearingDegrees(start, end) }

    // The mirror of entryBearing: it uses the last pair of distinct points.
    private fun exitBearing(segment: RoadSegment): Double? =
        segment.geometry.zipWithNext()
            .lastOrNull { (start, end) -> start != end }
            ?.let { (start, end) -> bearingDegrees(start, end) }

    // Only km/h is compared, so differences in other fields are not changes, and two unknown
    // limits in a row do not count as a change.
    private fun isRealChange(previous: SpeedLimitInfo, next: SpeedLimitInfo): Boolean =
        previous.value?.kilometersPerHour != next.value?.kilometersPerHour
}
