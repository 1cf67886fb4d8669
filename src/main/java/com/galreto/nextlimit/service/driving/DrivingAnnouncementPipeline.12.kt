package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementInput
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementPolicy
import com.galreto.nextlimit.core.domain.PromotionalDecision
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val announcementEngine: SpeedAnnouncementEngine,
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val overspeedAnnouncementEngine: OverspeedAnnouncementEngine,
    private val safetyZoneAnnouncementEngine: SafetyZoneAnnouncementEngine,
    private val releaseAnnouncementEngine: ReleaseAnnouncementEngine,
    private val speechEngine: SpeechEngine,
    private val clock: Clock,
    private val promotionalAnnouncementPolicy: PromotionalAnnouncementPolicy,
) {
    /**
     * Guards every mutable field below, which are read together as one consistent view.
     */
    private val stateMutex = Mutex()

    private var active = false

    private var generation = 0L

    private var mutedUntil: Instant? = null

    private var latestMotion: VehicleMotion? = null

    private var latestSnapshot: SpeedLimitSnapshot? = null

    private var preferences = UserPreferences()

    private var promotionState = TripPromotionState()

    private companion object {
        // Only these qualities count as usable. Any other location quality makes stableDriving
        // false.
        val USABLE_LOCATION_QUALITIES = setOf(
            LocationQuality.GOOD,
            LocationQuality.REDUCED,
        )

    }

    // Checks under the state lock whether a playing announcement still applies to the current state.
    private suspend fun revalidate(playback: ActivePlayback): Boolean {
        // The state is copied out under the lock and the lock is released before any engine call.
        // Kotlin's Mutex is not reentrant, and promotionInput takes stateMutex again, so calling
        // it while holding the lock would suspend forever.
        val input = stateMutex.withLock {
            val currentMotion = latestMotion
            val currentSnapshot = latestSnapshot
            val now = clock.now()
            // isAfter is strict, so a mute ending exactly at now no longer blocks audio. A null
            // value means no mute is set.
            val audioBlocked = mutedUntil?.isAfter(now) == true
            // Any one of these conditions invalidates the playback without asking an engine. A
            // generation that differs from the one stamped on the playback counts as stale even if
            // everything else matches.
            val stale =
                !active ||
                    generation != playback.generation ||
                    currentSnapshot == null ||
                    audioBlocked ||
                    !preferences.voiceAnnouncementsEnabled ||
                    speechEngine.state.value != SpeechEngineState.READY
            if (stale) return@withLock null
            RevalidationInput(
                motion = currentMotion,
                snapshot = currentSnapshot,
                preferences = preferences,
                now = now,
            )
        } ?: return false
        // Every claim except CurrentSpeedLimit is rejected when no motion has been recorded,
        // because those checks depend on vehicle movement.
        return when (val claim = playback.claim) {
            is PlaybackClaim.SpeedLimitChange ->
                input.motion?.let {
                    announcementEngine.revalidateClaim(
                        identity = claim.identity,
                        motion = it,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                        now = input.now,
                    )
                } ?: false
            is PlaybackClaim.Release ->
                input.motion != null &&
                    releaseAnnouncementEngine.revalidate(
                        claim = claim.identity,
                        snapshot = input.snapshot,
                    )
            is PlaybackClaim.CurrentSpeedLimit ->
                currentSpeedLimitAnnouncementEngine.revalidate(
                    claimId = claim.claimId,
                    snapshot = input.snapshot,
                    preferences = input.preferences.toAnnouncementPreferences(),
                )
            is PlaybackClaim.Overspeed ->
                input.motion != null &&
                    overspeedAnnouncementEngine.revalidate(
                        claimId = claim.claimId,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                    )
            is PlaybackClaim.SafetyZone ->
                input.motion != null &&
                    safetyZoneAnnouncementEngine.revalidate(
                        zoneId = claim.zoneId,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                    )
            is PlaybackClaim.Promotional ->
                input.motion != null &&
                    revalidatePromotion(claim.variantId, input, input.motion)
        }
    }

    private suspend fun revalidatePromotion(
        variantId: String,
        input: RevalidationInput,
        motion: VehicleMotion,
    ): Boolean {
        val decisionInput =
            DecisionInput(
                generation = generation,
                motion = motion,
                preferences = input.preferences,
                now = input.now,
            )
        val promotionInput =
            promotionInput(
                input = decisionInput,
                motion = motion,
                snapshot = input.snapshot,
            )
        val decision = promotionalAnnouncementPolicy.evaluate(promotionInput)
        // Playback continues only if the policy would announce the very same variant right now. A
        // different variant or any other decision makes it stale.
        return decision is PromotionalDecision.Announce && decision.variantId == variantId
    }

    private suspend fun promotionInput(
        input: DecisionInput,
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
    ): PromotionalAnnouncementInput {
        // promotionState is read under the lock because it is shared with the other guarded
        // fields.
        return PromotionalAnnouncementInput(
            true,
            stateMutex.withLock { promotionState },
            input.now,
            input.preferences.developerMessagesEnabled,
            speechEngine.state.value == SpeechEngineState.READY,
            false,
            stableDriving(motion, snapshot, input.now),
            secondsToNextDrivingEvent(snapshot, motion),
        )
    }

    /**
     * Every condition must hold. For example, a confidence of 0.69 fails, as does a blank or
     * missing segment id. Both the snapshot and the motion observation must be fresh at the same
     * now.
     */
    private fun stableDriving(
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        now: Instant,
    ): Boolean = motion.locationQuality in USABLE_LOCATION_QUALITIES &&
        snapshot.providerHealth == ProviderHealth.READY &&
        snapshot.confidence.isKnown &&
        snapshot.confidence.value >= 0.70 &&
        !snapshot.roadPosition?.segmentId.isNullOrBlank() &&
        snapshot.observedAt.isFreshAt(now) &&
        motion.observedAt.isFreshAt(now)

}
