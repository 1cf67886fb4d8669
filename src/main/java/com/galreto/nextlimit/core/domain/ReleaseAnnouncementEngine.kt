/*
 * Decides when to say that the driver can release the accelerator for a lower limit ahead, using a
 * claim protocol. decide claims one release and returns its announcement, revalidate checks the
 * claim against a newer snapshot, and complete frees the claim and records the outcome. Only one
 * claim is open at a time, and handled releases are remembered by identity so that each reduction
 * is announced once. All state sits behind one lock, so the calls may come from different threads.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Instant

/**
 * handled holds at most this many identities and drops the oldest first, so a release evicted from
 * it can be announced again.
 */
private const val MAXIMUM_REMEMBERED_RELEASES = 64

/**
 * Announces once per reduction ahead that the accelerator can be released now, when the
 * deceleration advice says so. A retryable failure leaves the reduction open for a later decision.
 */
class ReleaseAnnouncementEngine(
    private val textFormatter: AnnouncementTextFormatter = AnnouncementTextFormatter(),
) {
    private val stateLock = Any()
    private var activeIdentity: AnnouncementIdentity? = null
    private val handled = LinkedHashSet<AnnouncementIdentity>()

    fun decide(
        snapshot: SpeedLimitSnapshot,
        language: SpeechLanguage,
        now: Instant,
    ): ReleaseAnnouncementDecision = synchronized(stateLock) {
        // While a claim is open, no new decision is made, even for a different reduction.
        if (activeIdentity != null) return@synchronized ReleaseAnnouncementDecision.None
        val release = snapshot.release() ?: return@synchronized ReleaseAnnouncementDecision.None
        if (release.identity in handled) return@synchronized ReleaseAnnouncementDecision.None

        // The claim is taken before the announcement is returned, so a concurrent decide sees it
        // and returns None.
        activeIdentity = release.identity
        val formatted = textFormatter.formatRelease(release.target, release.distanceMeters, language)
        ReleaseAnnouncementDecision.Announce(
            Announcement(
                id = "release:${release.identity.stableId}",
                text = formatted.text,
                createdAt = now,
                targetSpeedLimit = release.target,
                distanceMeters = formatted.distanceMeters,
            ),
            release.identity,
        )
    }

    fun revalidate(claim: AnnouncementIdentity, snapshot: SpeedLimitSnapshot): Boolean =
        synchronized(stateLock) {
            // False once the claim was completed, or when the snapshot no longer shows the same
            // reduction ready to release.
            activeIdentity == claim && snapshot.release()?.identity == claim
        }

    fun complete(identity: AnnouncementIdentity, outcome: AnnouncementOutcome): Boolean =
        synchronized(stateLock) {
            // A stale identity returns false and leaves the open claim untouched.
            if (activeIdentity != identity) return@synchronized false
            activeIdentity = null
            if (outcome != AnnouncementOutcome.RETRYABLE_FAILURE) {
                handled.add(identity)
                if (handled.size > MAXIMUM_REMEMBERED_RELEASES) handled.remove(handled.first())
            }
            true
        }

    fun reset() = synchronized(stateLock) {
        activeIdentity = null
        handled.clear()
    }

    /**
     * A release applies only to a reduction ahead, with a ready provider and advice to release now.
     */
    private fun SpeedLimitSnapshot.release(): PendingRelease? {
        if (providerHealth != ProviderHealth.READY || decelerationAdvice != DecelerationAdvice.ReleaseNow) return null
        val change = nextChange ?: return null
        val current = currentSpeedLimit ?: return null
        val target = change.speedLimit ?: return null
        // An equal or higher target is not a reduction; for example, 80 to 80 gives null.
        if (target.kilometersPerHour >= current.kilometersPerHour) return null
        return PendingRelease(changeIdentity(change, current, target), target, change.distanceMeters)
    }

    private data class PendingRelease(
        val identity: AnnouncementIdentity,
        val target: SpeedLimit,
        val distanceMeters: Double,
    )
}
