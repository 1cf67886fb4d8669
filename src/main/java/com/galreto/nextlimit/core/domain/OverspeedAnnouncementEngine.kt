/*
 * Decides when to warn that the vehicle is over the current speed limit, using only limits that
 * the snapshot marks as fresh, ready and confident enough, and a median of recent speed samples.
 * Each location update goes through decide, which first observes the evidence and then may hand
 * out one announcement tagged with a claim id. Only one claim can be open at a time. The caller
 * may check revalidate just before speaking and must finish with complete, which frees the slot
 * and, on a retryable failure, queues the same limit again. One lock guards all state, so the
 * public methods can be called from different threads.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Duration
import java.time.Instant

private const val DEFAULT_THRESHOLD_KPH = 5.0
private const val REARM_MARGIN_KPH = 2.0
private const val DEFAULT_REQUIRED_OBSERVATIONS = 2
private const val MAXIMUM_SPEED_SAMPLES = 5
private const val MAXIMUM_SAMPLE_AGE_SECONDS = 10L
/**
 * 70 m/s is 252 km/h; faster readings are treated as unusable rather than clipped.
 */
private const val MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND = 70.0
private const val KILOMETERS_PER_HOUR_PER_METER_PER_SECOND = 3.6

private val USABLE_LOCATION_QUALITIES =
    setOf(LocationQuality.GOOD, LocationQuality.REDUCED)

class OverspeedAnnouncementEngine(
    private val textFormatter: AnnouncementTextFormatter = AnnouncementTextFormatter(),
    private val thresholdKph: Double = DEFAULT_THRESHOLD_KPH,
    private val requiredObservations: Int = DEFAULT_REQUIRED_OBSERVATIONS
) {
    init {
        require(thresholdKph > 0 && thresholdKph.isFinite())
        require(requiredObservations > 0)
    }

    private val stateLock = Any()
    // Holds at most five samples, oldest first, spanning no more than ten seconds; it survives
    // limit changes and is emptied only by reset or a timestamp that goes backwards.
    private val samples = ArrayDeque<SpeedSample>(MAXIMUM_SPEED_SAMPLES)
    private var monitoredLimit: SpeedLimit? = null
    private var aboveObservations = 0
    // Cleared once a violation is queued, and set again only when speed falls back within the
    // rearm margin or the limit changes, so one continuous violation is queued once.
    private var armed = true
    private var pending: SpeedLimit? = null
    private var activeClaim: ActiveClaim? = null
    // Never reset, so claim ids stay unique across reset calls and a claim id from before a reset
    // is rejected.
    private var nextClaimId = 0L

    /**
     * Evidence is observed on every update, but [decide] starts no new
     * announcement while a claim remains active. A retryable failure
     * re-enables the same violation.
     */
    fun decide(
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant
    ): OverspeedAnnouncementDecision = synchronized(stateLock) {
        observe(motion, snapshot, preferences)
        val limit = pending ?: return@synchronized OverspeedAnnouncementDecision.None
        // An open claim blocks the announcement but leaves pending set, so a later decide
        // announces it once the claim completes, if it is still pending then.
        if (activeClaim != null) return@synchronized OverspeedAnnouncementDecision.None

        nextClaimId += 1
        val claim = ActiveClaim(nextClaimId, limit)
        activeClaim = claim
        pending = null
        OverspeedAnnouncementDecision.Announce(
            Announcement(
                id = "overspeed:${limit.kilometersPerHour}:${claim.id}",
                text = textFormatter.formatOverspeed(limit, preferences.speechLanguage),
                createdAt = now,
                targetSpeedLimit = limit
            ),
            claim.id
        )
    }

    fun revalidate(
        claimId: Long,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences
    ): Boolean = synchronized(stateLock) {
        activeClaim?.takeIf { it.id == claimId } ?: return@synchronized false
        val limit = reliableLimit(snapshot, preferences) ?: return@synchronized false
        val speed = filteredSpeedKph() ?: return@synchronized false
        // Uses the full announce threshold, not the rearm margin: under a 50 km/h limit with the
        // default threshold, a median that has dropped to 53 km/h fails this check. No new sample
        // is added here.
        limit == activeClaim?.limit && speed >= limit.kilometersPerHour + thresholdKph
    }

    fun complete(claimId: Long, outcome: AnnouncementOutcome): Boolean =
        synchronized(stateLock) {
            val claim = activeClaim?.takeIf { it.id == claimId } ?: return@synchronized false
            activeClaim = null
            // armed stays false, so the retried limit is announced without a fresh run of
            // observations; any other outcome leaves nothing pending.
            if (outcome == AnnouncementOutcome.RETRYABLE_FAILURE) pending = claim.limit
            true
        }

    fun reset() = synchronized(stateLock) {
        samples.clear()
        monitoredLimit = null
        aboveObservations = 0
        armed = true
        pending = null
        activeClaim = null
    }

    private fun observe(
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences
    ) {
        val limit = reliableLimit(snapshot, preferences)
        // Missing evidence breaks the run of consecutive observations but keeps armed and pending
        // as they were, and the motion is not added to the window.
        if (limit == null || !motion.isUsable()) {
            aboveObservations = 0
            return
        }

        // A new limit discards the count and any queued announcement but keeps the speed samples.
        if (limit != monitoredLimit) {
            monitoredLimit = limit
            aboveObservations = 0
            armed = true
            pending = null
        }
        addSample(motion)
        val speedKph = filteredSpeedKph() ?: return
        // With the defaults and a 50 km/h limit, 52 km/h or less rearms, 55 km/h or more counts
        // toward the two required observations, and anything in between only breaks the run. The
        // rearm test runs first, so with a threshold below the 2 km/h margin, speeds in the
        // overlap rearm instead of counting.
        if (speedKph <= limit.kilometersPerHour + REARM_MARGIN_KPH) {
            aboveObservations = 0
            armed = true
            pending = null
        } else if (speedKph >= limit.kilometersPerHour + thresholdKph) {
            aboveObservations += 1
            if (armed && aboveObservations >= requiredObservations) {
                armed = false
                pending = limit
            }
        } else {
            aboveObservations = 0
        }
    }

    private fun reliableLimit(
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences
    ): SpeedLimit? {
        // Returns null when the limit is a last known value, the provider is not READY, or the
        // confidence is unknown or below the preferred minimum.
        val limit = snapshot.currentSpeedLimit
        return limit.takeIf {
            !snapshot.currentSpeedLimitIsLastKnown &&
                snapshot.providerHealth == ProviderHealth.READY &&
                snapshot.currentSpeedLimitConfidence.isKnown &&
                snapshot.currentSpeedLimitConfidence >= preferences.policy.minimumConfidence
        }
    }

    private fun addSample(motion: VehicleMotion) {
        val sampleTime = motion.observedAt
        // A location emitted again with the same timestamp is not counted twice.
        if (samples.lastOrNull()?.observedAt == sampleTime) return
        // An earlier timestamp than the newest sample starts the window over instead of being
        // inserted out of order.
        if (samples.lastOrNull()?.observedAt?.isAfter(sampleTime) == true) samples.clear()
        samples.add(SpeedSample(motion.speedMetersPerSecond, sampleTime))
        while (samples.size > MAXIMUM_SPEED_SAMPLES) samples.removeFirst()
        // Age is measured from the new sample, and Duration.seconds truncates, so a sample 10.9 s
        // older is kept and one 11 s older is dropped.
        while (samples.isNotEmpty() &&
            Duration.between(samples.first().observedAt, sampleTime).seconds >
                MAXIMUM_SAMPLE_AGE_SECONDS
        ) {
            samples.removeFirst()
        }
    }

    private fun filteredSpeedKph(): Double? {
        if (samples.isEmpty()) return null
        // For example, 14, 15 and 30 m/s give a median of 15 m/s, which is 54 km/h, so a single
        // outlier cannot trigger a warning. With an even count, the two middle values are
        // averaged.
        val ordered = samples.map { it.metersPerSecond }.sorted()
        val middle = ordered.size / 2
        val median = if (ordered.size % 2 == 0) {
            (ordered[middle - 1] + ordered[middle]) / 2.0
        } else {
            ordered[middle]
        }
        return median * KILOMETERS_PER_HOUR_PER_METER_PER_SECOND
    }

    private fun VehicleMotion.isUsable(): Boolean =
        locationQuality in USABLE_LOCATION_QUALITIES &&
            speedMetersPerSecond <= MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND

    private data class SpeedSample(
        val metersPerSecond: Double,
        val observedAt: Instant
    )

    private data class ActiveClaim(
        val id: Long,
        val limit: SpeedLimit
    )
}
