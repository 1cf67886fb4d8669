/*
 * Matches each GPS sample to a road segment from the store by scoring nearby segments on distance,
 * heading agreement, continuity with the last accepted match and fix quality. match drops unusable
 * or implausible samples, searches a radius based on accuracy, and sorts the scored candidates. It
 * then prefers the previous segment through hysteresis and delays a high-speed exit by one sample,
 * and derives confidence from the winner's evidence and its margin over other physical roads. A
 * slow sample without bearing can still be tied to an isolated nearest road. Recent positions, the
 * previous match and a pending exit persist between calls, so samples must arrive in time order.
 */
package com.galreto.nextlimit.provider.osm.matching

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.MatchedRoadSegment
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.TravelDirection
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.geometry.bearingDegrees
import com.galreto.nextlimit.provider.osm.geometry.directionMatch
import com.galreto.nextlimit.provider.osm.geometry.haversineMeters
import com.galreto.nextlimit.provider.osm.geometry.projectOnPolyline
import com.galreto.nextlimit.provider.osm.geometry.proximityScore
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadContinuationPolicy
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import com.galreto.nextlimit.provider.osm.storage.RoadSegmentStore

import java.time.Duration
import java.util.ArrayDeque

import javax.inject.Inject

/**
 * Capacity of the position history; only its newest entry is read, by the outlier and bearing
 * checks.
 */
private const val MAXIMUM_POSITION_HISTORY = 6

private const val MILLIS_PER_SECOND = 1_000.0

/**
 * Samples reporting a worse accuracy are rejected before any search.
 */
private const val MAXIMUM_USABLE_ACCURACY_METERS = 150.0

/**
 * At or above this accuracy, hysteresis demands the larger switch advantage.
 */
private const val REDUCED_ACCURACY_THRESHOLD_METERS = 30.0

/**
 * Search radius is accuracy times 2.5, clamped to 25–180 m: 8 m gives 25 m, 40 m gives 100 m and
 * 100 m gives 180 m.
 */
private const val MINIMUM_SEARCH_RADIUS_METERS = 25.0

private const val MAXIMUM_SEARCH_RADIUS_METERS = 180.0

private const val ACCURACY_SEARCH_MULTIPLIER = 2.5

private const val MAXIMUM_CANDIDATES = 24

private const val MAXIMUM_DIAGNOSTIC_CANDIDATES = 8

/**
 * The four weights sum to 1.0, and the weighted total is also clamped to 0–1.
 */
private const val PROXIMITY_WEIGHT = 0.45

private const val DIRECTION_WEIGHT = 0.30

private const val CONTINUITY_WEIGHT = 0.20

private const val QUALITY_WEIGHT = 0.05

/**
 * Final confidence below this yields LOW_CONFIDENCE.
 */
private const val MINIMUM_MATCH_CONFIDENCE = 0.50

private const val NORMAL_SWITCH_ADVANTAGE = 0.16

private const val POOR_ACCURACY_SWITCH_ADVANTAGE = 0.28

/**
 * Confidence is evidence × (0.65 + 0.35 × separation), where separation is the margin over the
 * best other physical road divided by 0.20 and clamped to 0–1.
 */
private const val MINIMUM_SEPARATION_FACTOR = 0.65

private const val FULL_SEPARATION_SCORE_DELTA = 0.20

private const val STATIONARY_ASSOCIATION_SEARCH_RADIUS_METERS = 120.0

private const val MAXIMUM_STATIONARY_ROAD_DISTANCE_METERS = 80.0

private const val MINIMUM_STATIONARY_ROAD_SEPARATION_METERS = 20.0

private const val MAXIMUM_STATIONARY_ASSOCIATION_ACCURACY_METERS = 50.0

private const val STATIONARY_ACCURACY_CONFIDENCE_SCALE_METERS = 60.0

private const val STATIONARY_ACCURACY_SEPARATION_MULTIPLIER = 1.5

/**
 * A stationary association scores 0.70 plus up to 0.12, scaled linearly from 0 m to 80 m from the
 * road.
 */
private const val STATIONARY_PROXIMITY_CONFIDENCE_RANGE = 0.12

private const val MINIMUM_STATIONARY_ASSOCIATION_CONFIDENCE = 0.70

/**
 * A bearing derived from two fixes needs displacement of at least the larger of 5 m and both
 * accuracies.
 */
private const val MINIMUM_BEARING_DISPLACEMENT_METERS = 5.0

/**
 * Below this speed, neither a reported nor a derived bearing is trusted.
 */
private const val MINIMUM_RELIABLE_BEARING_SPEED_METERS_PER_SECOND = 3.0

private const val SAME_SEGMENT_CONTINUITY_SCORE = 1.0

private const val CONNECTED_SEGMENT_CONTINUITY_SCORE = 0.95

private const val SAME_WAY_CONTINUITY_SCORE = 0.80

private const val NEUTRAL_CONTINUITY_SCORE = 0.50

private const val UNRELATED_SEGMENT_CONTINUITY_SCORE = 0.10

private const val REGRESSING_SEGMENT_CONTINUITY_SCORE = 0.20

/**
 * Implied speed, after subtracting both accuracies, above which a sample is an outlier.
 */
private const val MAXIMUM_PLAUSIBLE_GPS_SPEED_METERS_PER_SECOND = 80.0

/**
 * Tolerated backward slip on the same segment, as a fraction of segment length.
 */
private const val MAXIMUM_BACKWARD_FRACTION = 0.08

/**
 * Speed from which the high-speed exit confirmation applies, about 70 km/h.
 */
private const val HIGH_SPEED_EXIT_THRESHOLD_METERS_PER_SECOND = 19.45

class StatefulMapMatcher @Inject constructor(
    private val store: RoadSegmentStore,
) {
    /**
     * Previous accepted samples, oldest first, capped at MAXIMUM_POSITION_HISTORY.
     */
    private val recentPositions = ArrayDeque<VehicleLocation>(MAXIMUM_POSITION_HISTORY)
    /**
     * Last accepted match; drives continuity, hysteresis, exit detection and direction carry-over.
     */
    private var previousMatch: PreviousMatch? = null
    /**
     * An exit deferred on the previous sample, waiting for confirmation by the next high-speed
     * sample.
     */
    private var pendingHighSpeedExit: PendingHighSpeedExit? = null

    /**
     * Clears all state, so the next sample is scored without history.
     */
    fun reset() {
        recentPositions.clear()
        previousMatch = null
        pendingHighSpeedExit = null
    }

    fun match(position: VehicleLocation): MapMatchResult {
        // Rejected samples also drop a pending exit, so a stale exit is never confirmed after a
        // gap.
        if (position.quality == LocationQuality.UNAVAILABLE || position.accuracyMeters > MAXIMUM_USABLE_ACCURACY_METERS) {
            pendingHighSpeedExit = null
            return MapMatchResult.Unmatched(MapMatchFailureReason.LOCATION_UNAVAILABLE)
        }
        // Outliers are not added to history, so the next sample is compared with the last good
        // one.
        if (isOutlier(position)) {
            pendingHighSpeedExit = null
            return MapMatchResult.Unmatched(MapMatchFailureReason.OUTLIER)
        }

        val point = position.toGeoPoint()
        val observedBearing = observedBearing(position, point)

        // Samples that qualify for stationary road association search a
        // wider radius than the accuracy-derived one.
        val searchRadius = (position.accuracyMeters * ACCURACY_SEARCH_MULTIPLIER).coerceIn(MINIMUM_SEARCH_RADIUS_METERS, MAXIMUM_SEARCH_RADIUS_METERS).let { standard ->
            if (canAssociateStationaryRoad(position, observedBearing)) {
                // For accuracy up to 50 m the standard radius is at most 125 m, so this widens it
                // to 120 m whenever accuracy is below 48 m.
                maxOf(standard, STATIONARY_ASSOCIATION_SEARCH_RADIUS_METERS)
            } else {
                standard
            }
        }

        // The store supplies up to 24 segments. Those that cannot be projected are dropped, and
        // the rest are sorted so the first is the best.
        val candidates = store.nearbySegments(position.latitude, position.longitude, searchRadius, MAXIMUM_CANDIDATES)
            .mapNotNull { scoreCandidate(it, position, point, observedBearing) }
            .sortedByDescending { it.score }
        // History is updated only after the outlier and bearing checks, which must see the
        // previous sample, and it is updated even when no candidate is found.
        addToHistory(position)
        if (candidates.isEmpty()) {
            pendingHighSpeedExit = null
            return MapMatchResult.Unmatched(MapMatchFailureReason.NO_CANDIDATE)
        }

        // Both selection steps rely on candidates being non-empty, which the check above
        // guarantees.
        val selectedWithHysteresis = selectWithHysteresis(candidates, position.accuracyMeters)
        val selected = selectWithHighSpeedExitConfirmation(
            candidates = candidates,
            selected = selectedWithHysteresis,
            speedMetersPerSecond = position.speedMetersPerSecond,
        )
        // Whether the segment's travel direction can be reported affects both the evidence scores
        // and the returned direction.
        val directionKnown = directionIsKnown(selected, candidates, observedBearing)

        // Separation is measured against the best candidate on a different
        // physical edge, so overlapping opposite-direction edges do not
        // count as competitors.
        val selectedEvidenceScore = selected.evidenceScore(directionKnown)
        val competingEvidenceScore = candidates
            .asSequence()
            .filterNot { it.segment.isSamePhysicalEdge(selected.segment) }
            .map { it.evidenceScore(directionKnown) }
            .maxOrNull()
        // With no competitor on another physical edge, separation counts as full, giving factor
        // 1.0. Example: evidence 0.80 against 0.70 gives separation 0.5, factor 0.825 and
        // confidence 0.66.
        val separation = competingEvidenceScore?.let { competing ->
            ((selectedEvidenceScore - competing) / FULL_SEPARATION_SCORE_DELTA).coerceIn(0.0, 1.0)
        } ?: 1.0
        val baseConfidence = selectedEvidenceScore * (MINIMUM_SEPARATION_FACTOR + (1.0 - MINIMUM_SEPARATION_FACTOR) * separation)

        // A low-confidence stationary sample can still be associated with
        // the nearest road when no other road is close to it.
        val stationaryAssociation = stationaryRoadAssociation(
            candidates = candidates,
            selected = selected,
            position = position,
            observedBearing = observedBearing,
        )
        // The association reuses the selected candidate, so its effect is to replace a base
        // confidence below 0.70 with 0.70–0.82.
        val resolvedSelection = if (baseConfidence < MINIMUM_STATIONARY_ASSOCIATION_CONFIDENCE && stationaryAssociation != null) {
            stationaryAssociation
        } else {
            null
        }
        val effectiveSelected = resolvedSelection?.candidate ?: selected
        val effectiveDirectionKnown = if (resolvedSelection == null) {
            directionKnown
        } else {
            directionIsKnown(effectiveSelected, candidates, observedBearing)
        }
        val confidence = resolvedSelection?.confidence ?: baseConfidence

        // Diagnostics cover the top eight candidates by score, in both matched and low-confidence
        // results.
        val diagnostics = candidates.take(MAXIMUM_DIAGNOSTIC_CANDIDATES).map { it.toDiagnostics() }
        // A low-confidence result leaves previousMatch unchanged, so continuity still refers to
        // the last accepted segment.
        if (confidence < MINIMUM_MATCH_CONFIDENCE) {
            return MapMatchResult.Unmatched(MapMatchFailureReason.LOW_CONFIDENCE, diagnostics)
        }

        // Converts the projection fraction to metres, e.g. 0.25 of a 200 m segment gives 50 m.
        val distanceAlong = effectiveSelected.projection.fractionAlongSegment *
            effectiveSelected.segment.lengthMeters
        // The road name falls back to the reference, and direction is null when it cannot be
        // reported.
        val matched = MatchedRoadSegment(
            segmentId = effectiveSelected.segment.segmentId,
            confidence = ProviderConfidence(confidence.coerceIn(0.0, 1.0)),
            distanceFromRoadMeters = effectiveSelected.projection.distanceFromRoadMeters,
            directionMatch = effectiveSelected.directionScore,
            distanceAlongSegmentMeters = distanceAlong,
            osmWayId = effectiveSelected.segment.wayId,
            roadName = effectiveSelected.segment.name ?: effectiveSelected.segment.reference,
            direction = effectiveSelected.segment.travelDirection().takeIf { effectiveDirectionKnown },
        )

        // Recorded only on a successful match, for use by the next sample.
        previousMatch = PreviousMatch(
            segment = effectiveSelected.segment,
            fractionAlongSegment = effectiveSelected.projection.fractionAlongSegment,
            directionKnown = effectiveDirectionKnown,
        )
        return MapMatchResult.Matched(effectiveSelected.segment, matched, diagnostics)
    }

    /**
     * Returns an association only for slow, bearing-less, reasonably accurate samples whose
     * selected road is within 80 m and clearly nearer than any other physical road.
     */
    private fun stationaryRoadAssociation(
        candidates: List<ScoredCandidate>,
        selected: ScoredCandidate,
        position: VehicleLocation,
        observedBearing: Double?,
    ): StationaryRoadAssociation? {
        if (!canAssociateStationaryRoad(position, observedBearing)) return null
        val selectedDistance = selected.projection.distanceFromRoadMeters
        if (selectedDistance > MAXIMUM_STATIONARY_ROAD_DISTANCE_METERS) return null

        // Reject the association when another physical road lies within the
        // required separation of the selected one. Overlapping edges of the
        // same physical road are ignored.
        val nearestAlternativeDistance = candidates
            .asSequence()
            .filterNot { it.segment.isSamePhysicalEdge(selected.segment) }
            .map { it.projection.distanceFromRoadMeters }
            .minOrNull()
        // The separation required is the larger of 20 m and 1.5 × accuracy: for 30 m accuracy it
        // is 45 m.
        val requiredSeparation = maxOf(MINIMUM_STATIONARY_ROAD_SEPARATION_METERS, position.accuracyMeters * STATIONARY_ACCURACY_SEPARATION_MULTIPLIER)
        // When there is no alternative road, the separation test passes.
        if (nearestAlternativeDistance != null &&
            nearestAlternativeDistance - selectedDistance < requiredSeparation
        ) {
            return null
        }

        // Example: 20 m from the road gives (1 − 0.25) × 0.12 = 0.09, so confidence is 0.79. At 80
        // m the bonus is zero.
        val distanceBonus = (1.0 - (selectedDistance / MAXIMUM_STATIONARY_ROAD_DISTANCE_METERS)).coerceIn(0.0, 1.0) * STATIONARY_PROXIMITY_CONFIDENCE_RANGE
        return StationaryRoadAssociation(
            candidate = selected,
            confidence = MINIMUM_STATIONARY_ASSOCIATION_CONFIDENCE + distanceBonus,
        )
    }

    /**
     * A stationary road association requires no observed bearing, an
     * accuracy of at most 50 m, and an unknown or low (< 3 m/s) speed.
     */
    private fun canAssociateStationaryRoad(
        position: VehicleLocation,
        observedBearing: Double?,
    ): Boolean =
        observedBearing == null &&
            position.accuracyMeters <= MAXIMUM_STATIONARY_ASSOCIATION_ACCURACY_METERS &&
            position.speedMetersPerSecond?.let { it < MINIMUM_RELIABLE_BEARING_SPEED_METERS_PER_SECOND } ?: true

    /**
     * Returns null when the segment geometry yields no projection, which removes the segment from
     * the candidates.
     */
    private fun scoreCandidate(
        segment: RoadSegment,
        position: VehicleLocation,
        point: GeoPoint,
        observedBearing: Double?,
    ): ScoredCandidate? {
        val projection = projectOnPolyline(point, segment.geometry) ?: return null
        val proximity = proximityScore(projection.distanceFromRoadMeters, position.accuracyMeters)
        val direction = directionMatch(observedBearing, projection.segmentBearingDegrees)
        val continuity = continuityScore(segment, projection.fractionAlongSegment)
        val quality = position.quality.score()
        // Proximity discounted by accuracy: at 30 m accuracy the factor is exp(−0.5) ≈ 0.61, and
        // at 60 m it is ≈ 0.37.
        val roadIdentityScore =
            kotlin.math.exp(-position.accuracyMeters / STATIONARY_ACCURACY_CONFIDENCE_SCALE_METERS) * proximity
        // Example: proximity 0.9, direction 1.0, continuity 0.5 and GOOD quality give 0.405 + 0.30
        // + 0.10 + 0.05 = 0.855.
        val total = PROXIMITY_WEIGHT * proximity +
            DIRECTION_WEIGHT * direction +
            CONTINUITY_WEIGHT * continuity +
            QUALITY_WEIGHT * quality
        return ScoredCandidate(
            segment = segment,
            projection = projection,
            directionScore = direction,
            score = total.coerceIn(0.0, 1.0),
            roadIdentityScore = roadIdentityScore.coerceIn(0.0, 1.0),
        )
    }

    /**
     * Without a previous match, every segment gets the neutral 0.5, so continuity cannot favour
     * any of them.
     */
    private fun continuityScore(segment: RoadSegment, fraction: Double): Double {
        val previous = previousMatch ?: return NEUTRAL_CONTINUITY_SCORE
        // Example: a previous fraction of 0.50 accepts a new fraction of 0.45, since 0.45 + 0.08 ≥
        // 0.50, and scores 1.0, whereas 0.40 scores 0.2.
        if (segment.segmentId == previous.segment.segmentId) {
            // Forward movement on the same segment is continuous, with a
            // small tolerance; moving backwards is a heavy discontinuity.
            return if (fraction + MAXIMUM_BACKWARD_FRACTION >= previous.fractionAlongSegment) SAME_SEGMENT_CONTINUITY_SCORE else REGRESSING_SEGMENT_CONTINUITY_SCORE
        }
        // If the new segment starts at the node where the previous segment
        // ended, the transition is very plausible. A matching OSM way is a
        // slightly weaker continuity signal.
        return when {
            // The connected-node test comes first, so a segment that is both connected and on the
            // same way scores 0.95.
            previous.segment.toNodeId == segment.fromNodeId -> CONNECTED_SEGMENT_CONTINUITY_SCORE
            previous.segment.wayId == segment.wayId -> SAME_WAY_CONTINUITY_SCORE
            else -> UNRELATED_SEGMENT_CONTINUITY_SCORE
        }
    }

    /**
     * Keeps the previously matched segment when it is still a candidate and the best one's score
     * does not beat it by the required advantage.
     */
    private fun selectWithHysteresis(
        candidates: List<ScoredCandidate>,
        accuracyMeters: Double,
    ): ScoredCandidate {
        // first() throws on an empty list, so callers must pass candidates that are not empty.
        val best = candidates.first()
        val previous = previousMatch ?: return best
        if (best.segment.segmentId == previous.segment.segmentId) return best
        // If the previous segment is no longer among the candidates, the best is taken without any
        // hysteresis.
        val previousCandidate = candidates.firstOrNull {
            it.segment.segmentId == previous.segment.segmentId
        } ?: return best

        // Staying on the already-matched segment is preferred unless a
        // different segment has clearly stronger evidence.
        val requiredAdvantage = if (accuracyMeters >= REDUCED_ACCURACY_THRESHOLD_METERS) POOR_ACCURACY_SWITCH_ADVANTAGE else NORMAL_SWITCH_ADVANTAGE
        // Example: with accuracy 10 m, best 0.70 and previous 0.60, the difference 0.10 < 0.16
        // keeps the previous segment. At accuracy 30 m, a difference up to 0.28 still keeps it.
        return if (best.score - previousCandidate.score < requiredAdvantage) previousCandidate
        else best
    }

    /**
     * Determine whether the travel direction of the selected segment can be
     * reported.
     *
     * Without an observed bearing, direction is known only when no
     * overlapping opposite-direction edge competes with the selected one,
     * or when a previous direction-known match continues onto it: the same
     * segment, a segment starting at the previous end node, or the same way
     * in the same direction.
     */
    private fun directionIsKnown(
        selected: ScoredCandidate,
        candidates: List<ScoredCandidate>,
        observedBearing: Double?,
    ): Boolean {
        // An observed bearing lets the direction score separate opposite-direction edges, so
        // direction is reportable.
        if (observedBearing != null) return true
        val hasOppositeDirection = candidates.any {
            it.segment.direction != selected.segment.direction &&
                it.segment.isSamePhysicalEdge(selected.segment)
        }
        if (!hasOppositeDirection) return true

        // Only a previous match with a known direction can carry it forward.
        val previous = previousMatch?.takeIf { it.directionKnown }?.segment ?: return false
        return selected.segment.segmentId == previous.segmentId ||
            previous.toNodeId == selected.segment.fromNodeId ||
            (
                previous.wayId == selected.segment.wayId &&
                    previous.direction == selected.segment.direction
                )
    }

    /**
     * Confirm a high-speed exit before switching to it.
     *
     * At 19.45 m/s or more, when the best candidate is an exit from the
     * previously matched segment, the best-scoring candidate that is either
     * the previous segment or a mainline continuation at the fork is kept
     * for one sample and the exit is remembered. On the next high-speed
     * sample the exit is taken only if it is still the best candidate.
     */
    private fun selectWithHighSpeedExitConfirmation(
        candidates: List<ScoredCandidate>,
        selected: ScoredCandidate,
        speedMetersPerSecond: Double?,
    ): ScoredCandidate {
        // Slow or unknown speed cancels any pending exit and keeps the hysteresis choice.
        if (speedMetersPerSecond == null || speedMetersPerSecond < HIGH_SPEED_EXIT_THRESHOLD_METERS_PER_SECOND) {
            pendingHighSpeedExit = null
            return selected
        }

        // The best candidate by raw score, which can differ from the one hysteresis chose.
        val best = candidates.first()
        // The pending exit is consumed either way. If it is not confirmed, no new one is queued on
        // this sample.
        pendingHighSpeedExit?.let { pending ->
            pendingHighSpeedExit = null
            // Confirmed by the following sample. Do not invert twice.
            return if (best.segment.segmentId == pending.exitSegmentId) best else selected
        }

        val previous = previousMatch?.segment ?: return selected
        // Only a transition the policy classes as an exit from the previous segment is deferred.
        if (!RoadContinuationPolicy.isExitTransition(previous, best.segment)) return selected

        // Prefer the previous segment or a mainline continuation at the fork.
        val mainline = RoadContinuationPolicy.mainlineCandidatesAtFork(previous, candidates.map { it.segment })
            .map { it.segmentId }.toSet()
        // When the policy finds no mainline continuation at the fork, the exit is not delayed.
        if (mainline.isEmpty()) return selected
        // Picks the higher-scoring of the previous segment and the mainline continuations. Without
        // either candidate, the hysteresis choice stands.
        val overridden = candidates
            .asSequence()
            .filter { it.segment.segmentId == previous.segmentId || it.segment.segmentId in mainline }
            .maxByOrNull { it.score } ?: return selected
        // Remembers the exit so the next high-speed sample can confirm it.
        pendingHighSpeedExit = PendingHighSpeedExit(best.segment.segmentId)
        return overridden
    }

    /**
     * Uses the reported bearing when speed allows, else derives one from the last sample; null
     * means heading is unknown.
     */
    private fun observedBearing(position: VehicleLocation, point: GeoPoint): Double? {
        val speed = position.speedMetersPerSecond
        // The negated comparison also rejects a NaN speed. An unknown speed still allows a
        // bearing.
        if (speed != null && !(speed >= MINIMUM_RELIABLE_BEARING_SPEED_METERS_PER_SECOND)) return null
        position.bearingDegrees?.let { return it }
        val previous = recentPositions.lastOrNull() ?: return null
        val previousPoint = previous.toGeoPoint()
        val distance = haversineMeters(previousPoint, point)
        // Example: with accuracies of 8 m and 12 m the fixes must be at least 12 m apart. The
        // negated form also rejects a NaN distance.
        if (!(distance >= maxOf(MINIMUM_BEARING_DISPLACEMENT_METERS, maxOf(previous.accuracyMeters, position.accuracyMeters)))) return null
        return bearingDegrees(previousPoint, point)
    }

    /**
     * Flags samples that do not advance in time or imply an impossible speed relative to the last
     * accepted sample.
     */
    private fun isOutlier(position: VehicleLocation): Boolean {
        val previous = recentPositions.lastOrNull() ?: return false
        val elapsed = Duration.between(previous.timestamp, position.timestamp)
        // A repeated or earlier timestamp is treated as an outlier.
        if (elapsed.isZero || elapsed.isNegative) return true
        val elapsedSeconds = elapsed.toMillis() / MILLIS_PER_SECOND
        // A positive gap under one millisecond truncates to zero and is also rejected.
        if (elapsedSeconds <= 0.0) return true

        val distance = haversineMeters(
            previous.toGeoPoint(),
            position.toGeoPoint(),
        )
        // Allow for both sample errors; an implied speed above 80 m/s is
        // treated as a bad GPS jump.
        val residual = (distance - previous.accuracyMeters - position.accuracyMeters).coerceAtLeast(0.0)
        // Example: 500 m in 5 s with accuracies of 10 m and 15 m gives a residual of 475 m and 95
        // m/s, which is an outlier.
        val impliedSpeed = residual / elapsedSeconds
        return impliedSpeed > MAXIMUM_PLAUSIBLE_GPS_SPEED_METERS_PER_SECOND
    }

    private fun addToHistory(position: VehicleLocation) {
        // Evicts the oldest entry so the deque never exceeds its capacity.
        if (recentPositions.size == MAXIMUM_POSITION_HISTORY) recentPositions.removeFirst()
        recentPositions.addLast(position)
    }
}

internal fun VehicleLocation.toGeoPoint(): GeoPoint =
    GeoPoint(
        latitude = latitude,
        longitude = longitude,
    )

// Same way and same node pair, in either orientation.
internal fun RoadSegment.isSamePhysicalEdge(
    other: RoadSegment,
): Boolean =
    wayId == other.wayId &&
        (
            (
                fromNodeId == other.fromNodeId &&
                    toNodeId == other.toNodeId
                ) ||
                (
                    fromNodeId == other.toNodeId &&
                        toNodeId == other.fromNodeId
                    )
            )

/**
 * Maps the way's direction to the direction reported in a match.
 */
internal fun RoadSegment.travelDirection(): TravelDirection =
    when (direction) {
        OsmWayDirection.FORWARD -> TravelDirection.FORWARD
        OsmWayDirection.BACKWARD -> TravelDirection.BACKWARD
    }

/**
 * Feeds the 5% quality weight. UNAVAILABLE samples are rejected before scoring, so its 0.0 is not
 * reached from match.
 */
internal fun LocationQuality.score(): Double =
    when (this) {
        LocationQuality.GOOD -> 1.0
        LocationQuality.REDUCED -> 0.80
        LocationQuality.POOR -> 0.40
        LocationQuality.UNAVAILABLE -> 0.0
    }
