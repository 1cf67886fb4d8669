/*
 * Decides when to announce the next speed-limit change. Each decide call first derives a usable
 * change from the snapshot, then moves it through the confirmation, lead-window and cooldown
 * checks before claiming it. The caller then revalidates the claim and reports the outcome with
 * completeAnnouncement, which frees the claim and records handled identities. One lock guards the
 * candidate, the claim, the last attempt time and the handled set, and reset clears all of them.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitChange
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Duration
import java.time.Instant

/**
 * Fixes of any other quality make knownChange return null, which also clears the confirmation
 * candidate.
 */
private val USABLE_LOCATION_QUALITIES = setOf(LocationQuality.GOOD, LocationQuality.REDUCED)
/**
 * Measured from the previous attempt; for example, an attempt at 10 s blocks new ones until 13 s.
 */
private val ANNOUNCEMENT_COOLDOWN: Duration = Duration.ofSeconds(3)
private const val MAXIMUM_REMEMBERED_CHANGES = 64

/**
 * Announces the next speed-limit change once, when it enters the lead distance the policy sets
 * for the current speed. A change must be seen on two consecutive updates before it is announced,
 * and a new attempt waits out a short cooldown after the previous one, so a retryable failure is
 * retried on a later update.
 */
class SpeedAnnouncementEngine(
    private val textFormatter: AnnouncementTextFormatter = AnnouncementTextFormatter(),
) {
    private val stateLock = Any()
    /**
     * Identity from the previous decide call; a null knownChange clears it, so any gap restarts
     * confirmation.
     */
    private var candidate: AnnouncementIdentity? = null
    private var activeClaim: IdentifiedChange? = null
    /**
     * Set only when a claim is made, so waits do not start the cooldown.
     */
    private var lastAttemptAt: Instant? = null
    private val handled = LinkedHashSet<AnnouncementIdentity>()

    fun decide(
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant,
    ): AnnouncementDecision = synchronized(stateLock) {
        val known = knownChange(DecisionInput(motion, snapshot, preferences, now))
        if (known == null) {
            candidate = null
            return@synchronized AnnouncementDecision.None
        }
        // The identity uses the segment id and both limits. A change without a road position uses
        // "unknown" as its segment, so such changes with equal limits share one identity.
        val identity = changeIdentity(known.change, known.currentLimit, known.targetLimit)
        if (identity in handled || activeClaim != null) return@synchronized AnnouncementDecision.None
        // Example: the first update with identity A returns CONFIRMING_CANDIDATE, and the next
        // update with A moves on to the distance check.
        if (candidate != identity) {
            candidate = identity
            return@synchronized AnnouncementDecision.Wait(AnnouncementWaitReason.CONFIRMING_CANDIDATE)
        }
        // The lead distance comes from the policy for the current speed and both limits, so it is
        // recomputed on every update.
        val leadDistance = preferences.policy.targetLeadDistanceMeters(
            motion.speedMetersPerSecond,
            known.currentLimit,
            known.targetLimit,
        )
        if (known.change.distanceMeters > leadDistance) {
            return@synchronized AnnouncementDecision.Wait(AnnouncementWaitReason.OUTSIDE_LEAD_WINDOW)
        }
        // Skipped when no attempt has been made yet. At exactly three seconds after the last
        // attempt the cooldown is already over, since isBefore is strict.
        if (lastAttemptAt?.let { now.isBefore(it.plus(ANNOUNCEMENT_COOLDOWN)) } == true) {
            return@synchronized AnnouncementDecision.Wait(AnnouncementWaitReason.COOLDOWN)
        }

        // Claiming here makes later decide calls return None until completeAnnouncement frees the
        // claim.
        activeClaim = IdentifiedChange(known, identity)
        lastAttemptAt = now
        AnnouncementDecision.Announce(identity, announcement(known, identity))
    }

    /**
     * True while the claimed change is still the one ahead and still worth announcing.
     */
    fun revalidateClaim(
        identity: AnnouncementIdentity,
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant,
    ): Boolean = synchronized(stateLock) {
        if (activeClaim?.identity != identity) return@synchronized false
        // Rechecks usability and the policy with the current motion and snapshot; the lead window
        // and the cooldown are not rechecked.
        val known = knownChange(DecisionInput(motion, snapshot, preferences, now))
            ?: return@synchronized false
        changeIdentity(known.change, known.currentLimit, known.targetLimit) == identity
    }

    /**
     * Completed and discarded changes are not announced again; a retryable failure leaves the
     * change open for a later decision.
     */
    fun completeAnnouncement(identity: AnnouncementIdentity, outcome: AnnouncementOutcome): Boolean =
        synchronized(stateLock) {
            if (activeClaim?.identity != identity) return@synchronized false
            activeClaim = null
            if (outcome != AnnouncementOutcome.RETRYABLE_FAILURE) {
                handled.add(identity)
                // Insertion order makes first() the oldest identity, which is evicted when the set
                // exceeds the limit.
                if (handled.size > MAXIMUM_REMEMBERED_CHANGES) handled.remove(handled.first())
            }
            true
        }

    fun reset() = synchronized(stateLock) {
        candidate = null
        activeClaim = null
        lastAttemptAt = null
        handled.clear()
    }

    private fun knownChange(input: DecisionInput): KnownChange? {
        val snapshot = input.snapshot
        val change = snapshot.nextChange ?: return null
        val currentLimit = snapshot.currentSpeedLimit ?: return null
        val targetLimit = change.speedLimit ?: return null
        val motion = input.motion
        // Negative, NaN or infinite speeds are rejected, since the speed feeds the lead-distance
        // computation.
        val usable = snapshot.providerHealth == ProviderHealth.READY &&
            motion.locationQuality in USABLE_LOCATION_QUALITIES &&
            motion.speedMetersPerSecond.isFinite() &&
            motion.speedMetersPerSecond >= 0.0
        if (!usable) return null
        // The policy can veto a change by its two limits and its confidence.
        if (!input.preferences.policy.shouldAnnounce(currentLimit, targetLimit, change.confidence)) return null
        return KnownChange(input, change, currentLimit, targetLimit)
    }

    /**
     * The time form is used only for a positive estimate; a zero or negative estimate falls back
     * to the distance text.
     */
    private fun announcement(known: KnownChange, identity: AnnouncementIdentity): Announcement {
        val preferences = known.input.preferences
        // The time form is used when the provider estimates the seconds to the change.
        val formatted = known.change.estimatedSeconds?.takeIf { it > 0L }?.let { seconds ->
            textFormatter.formatTime(known.targetLimit, seconds, preferences.speechStyle, preferences.speechLanguage)
        } ?: textFormatter.format(
            known.targetLimit,
            known.change.distanceMeters,
            preferences.speechStyle,
            preferences.speechLanguage,
        )
        return Announcement(
            id = "speed-limit-change:${identity.stableId}",
            text = formatted.text,
            createdAt = known.input.now,
            targetSpeedLimit = known.targetLimit,
            distanceMeters = formatted.distanceMeters,
        )
    }
}

/**
 * Identifies a change by the segment where it applies and the limits on both sides.
 */
internal fun changeIdentity(
    change: SpeedLimitChange,
    currentLimit: SpeedLimit,
    targetLimit: SpeedLimit,
): AnnouncementIdentity = AnnouncementIdentity(
    "${change.roadPosition?.segmentId ?: "unknown"}:${currentLimit.kilometersPerHour}:${targetLimit.kilometersPerHour}",
)
