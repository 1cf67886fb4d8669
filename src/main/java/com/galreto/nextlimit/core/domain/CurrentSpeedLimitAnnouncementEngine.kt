package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Duration
import java.time.Instant

/**
 * Announces the current limit when a new reliable limit is observed, and again at the reminder
 * interval the policy sets while the limit stays the same. A retryable failure re-queues the
 * limit; completed and discarded claims both restart the reminder interval.
 */
class CurrentSpeedLimitAnnouncementEngine(
    private val textFormatter: AnnouncementTextFormatter = AnnouncementTextFormatter(),
) {
    private val stateLock = Any()
    private var observedLimit: SpeedLimit? = null
    private var pending: SpeedLimit? = null
    private var announcedLimit: SpeedLimit? = null
    private var announcedAt: Instant? = null
    private var activeClaim: ActiveClaim? = null
    private var nextClaimId = 0L

    /**
     * Called on every snapshot, also while an announcement is playing, so no change is missed.
     * An unreliable snapshot changes nothing: a limit briefly lost and found again is not
     * announced twice.
     */
    fun observe(
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant,
    ): Unit = synchronized(stateLock) {
        val limit = snapshot.reliableCurrentLimit(preferences) ?: return@synchronized
        if (limit != observedLimit) {
            observedLimit = limit
            pending = limit.takeIf { it != announcedLimit || reminderDue(preferences, now) }
            return@synchronized
        }
        if (pending == null && activeClaim == null && limit == announcedLimit && reminderDue(preferences, now)) {
            pending = limit
        }
    }

    fun decide(
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant,
    ): CurrentSpeedLimitAnnouncementDecision = synchronized(stateLock) {
        val limit = pending ?: return@synchronized CurrentSpeedLimitAnnouncementDecision.None
        if (activeClaim != null) return@synchronized CurrentSpeedLimitAnnouncementDecision.None
        // A pending limit that is no longer the reliable current one is dropped.
        if (snapshot.reliableCurrentLimit(preferences) != limit) {
            pending = null
            return@synchronized CurrentSpeedLimitAnnouncementDecision.None
        }

        nextClaimId += 1
        activeClaim = ActiveClaim(nextClaimId, limit, now)
        pending = null
        CurrentSpeedLimitAnnouncementDecision.Announce(
            Announcement(
                id = "current:${limit.kilometersPerHour}:$nextClaimId",
                text = textFormatter.formatCurrent(limit, preferences.speechLanguage),
                createdAt = now,
                targetSpeedLimit = limit,
            ),
            nextClaimId,
        )
    }

    fun revalidate(
        claimId: Long,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
    ): Boolean = synchronized(stateLock) {
        val claim = activeClaim?.takeIf { it.id == claimId } ?: return@synchronized false
        snapshot.reliableCurrentLimit(preferences) == claim.limit
    }

    fun complete(claimId: Long, outcome: AnnouncementOutcome): Boolean = synchronized(stateLock) {
        val claim = activeClaim?.takeIf { it.id == claimId } ?: return@synchronized false
        activeClaim = null
        if (outcome == AnnouncementOutcome.RETRYABLE_FAILURE) {
            // Re-queued only while it is still the observed limit.
            if (claim.limit == observedLimit) pending = claim.limit
        } else {
            announcedLimit = claim.limit
            announcedAt = claim.createdAt
        }
        true
    }

    fun reset() = synchronized(stateLock) {
        observedLimit = null
        pending = null
        announcedLimit = null
        announcedAt = null
        activeClaim = null
    }

    private fun reminderDue(preferences: AnnouncementPreferences, now: Instant): Boolean {
        val policy = preferences.policy
        val lastAnnouncedAt = announcedAt ?: return true
        return policy.currentSpeedLimitReminderEnabled &&
            !now.isBefore(
                lastAnnouncedAt.plus(Duration.ofMinutes(policy.currentSpeedLimitReminderIntervalMinutes.toLong())),
            )
    }

    private data class ActiveClaim(
        val id: Long,
        val limit: SpeedLimit,
        val createdAt: Instant,
    )
}

/**
 * The current limit only when it is live (not last-known), the provider is ready and its
 * confidence is known and reaches the policy minimum.
 */
internal fun SpeedLimitSnapshot.reliableCurrentLimit(preferences: AnnouncementPreferences): SpeedLimit? =
    currentSpeedLimit.takeIf {
        !currentSpeedLimitIsLastKnown &&
            providerHealth == ProviderHealth.READY &&
            currentSpeedLimitConfidence.isKnown &&
            currentSpeedLimitConfidence >= preferences.policy.minimumConfidence
    }
