package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.TripPromotionState
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val announcementEngine: SpeedAnnouncementEngine,
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val overspeedAnnouncementEngine: OverspeedAnnouncementEngine,
    private val safetyZoneAnnouncementEngine: SafetyZoneAnnouncementEngine,
    private val releaseAnnouncementEngine: ReleaseAnnouncementEngine,
    private val runtimeStore: DrivingSessionRuntimeStore,
    private val terminalStore: DrivingSessionTerminalStore,
) {
    private val stateMutex = Mutex()
    private var active: Boolean = false
    private var generation: Long = 0
    private var activePlayback: ActivePlayback? = null
    private var promotionState: TripPromotionState = TripPromotionState()
    private var lastPersistedPromotionDistanceMeters: Double = 0.0
    private var lastTripMotionSample: TripMotionSample? = null

    /**
     * Cancellation is rethrown so the caller still stops. The listed storage failures return
     * false, and any other exception propagates.
     */
    private suspend fun persistPromotionState(state: TripPromotionState): Boolean = try {
        runtimeStore.setPromotionState(state)
        true
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: IOException) {
        false
    } catch (throwable: IllegalArgumentException) {
        false
    } catch (throwable: IllegalStateException) {
        false
    } catch (throwable: SecurityException) {
        false
    }

    /**
     * The sample is replaced before any early return, so a skipped interval never carries into the
     * next one. Once the promotion has played, distance stops growing.
     */
    private fun updateTripDistanceLocked(motion: VehicleMotion): TripPromotionState? {
        val previousSample = lastTripMotionSample
        lastTripMotionSample = TripMotionSample(
            speedMetersPerSecond = motion.speedMetersPerSecond,
            observedAt = motion.observedAt,
        )
        if (previousSample == null || promotionState.played) return null
        // A zero or negative interval (a duplicate or out-of-order timestamp) adds no distance.
        val elapsedMillis = Duration.between(previousSample.observedAt, motion.observedAt).toMillis()
        // Gaps longer than 30 s are skipped and the average speed is capped at 70 m/s.
        if (elapsedMillis <= 0L || elapsedMillis > 30_000L) return null
        // The mean of the two endpoint speeds is used. For example, 10 m/s then 20 m/s over 500 ms
        // averages 15 m/s, which adds 7.5 m.
        val speedMetersPerSecond = ((previousSample.speedMetersPerSecond + motion.speedMetersPerSecond) / 2.0)
            .coerceAtMost(70.0)
        val increment = elapsedMillis * speedMetersPerSecond / 1_000.0
        if (increment <= 0.0) return null
        promotionState = promotionState.copy(distanceMeters = promotionState.distanceMeters + increment)
        val distanceMeters = promotionState.distanceMeters
        // Returns the state only while the last persisted distance is below 1 000 m and the total
        // has reached 1 000 m. Otherwise it returns null.
        val shouldPersist = lastPersistedPromotionDistanceMeters < 1_000.0 &&
            (distanceMeters - lastPersistedPromotionDistanceMeters >= 1_000.0 ||
                distanceMeters >= 1_000.0)
        return promotionState.takeIf { shouldPersist }
    }

    private suspend fun detachPlayback(playback: ActivePlayback) {
        stateMutex.withLock {
            // The identity check stops a finished stale playback from clearing a newer one.
            // Bumping the generation makes earlier isActiveGeneration checks fail.
            if (activePlayback === playback) {
                generation += 1
                activePlayback = null
            }
        }
    }

    private suspend fun isActiveGeneration(expectedGeneration: Long): Boolean = stateMutex.withLock {
        active && generation == expectedGeneration
    }

    private suspend fun cancelPlayback(playback: ActivePlayback?, outcome: AnnouncementOutcome) {
        playback ?: return
        // The claim is completed before the task is cancelled, so its engine learns the outcome
        // even if stopping later times out.
        complete(playback.claim, outcome)
        playback.task.cancel(CancellationException("Driving announcement pipeline stopped"))
        // NonCancellable lets the wait for the stop finish even when the caller is being
        // cancelled. Failures and the 3 s timeout are recorded instead of thrown.
        withContext(NonCancellable) {
            try {
                withTimeout(3_000L) { awaitPlaybackStopped(playback) }
            } catch (throwable: TimeoutCancellationException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop_timeout"))
            } catch (throwable: IllegalArgumentException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: IllegalStateException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: SecurityException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            }
        }
    }

    private fun complete(claim: PlaybackClaim, outcome: AnnouncementOutcome) {
        when (claim) {
            is PlaybackClaim.SpeedLimitChange -> announcementEngine.completeAnnouncement(claim.identity, outcome)
            is PlaybackClaim.Release -> releaseAnnouncementEngine.complete(claim.identity, outcome)
            is PlaybackClaim.CurrentSpeedLimit -> currentSpeedLimitAnnouncementEngine.complete(claim.claimId, outcome)
            is PlaybackClaim.Overspeed -> overspeedAnnouncementEngine.complete(claim.claimId, outcome)
            is PlaybackClaim.SafetyZone -> safetyZoneAnnouncementEngine.complete(claim.zoneId, outcome)
            is PlaybackClaim.Promotional -> Unit
        }
    }

    private fun completeIfPresent(claim: PlaybackClaim?, outcome: AnnouncementOutcome) {
        claim?.let { complete(it, outcome) }
    }

    private suspend fun stopAudioCoordinator() {
        // This runs as NonCancellable for the same reason as in cancelPlayback, and it is bounded
        // at 3 s.
        withContext(NonCancellable) {
            try {
                withTimeout(3_000L) { awaitAudioCoordinatorStopped() }
            } catch (throwable: TimeoutCancellationException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop_timeout"))
            } catch (throwable: IllegalArgumentException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: IllegalStateException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: SecurityException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            }
        }
    }
}
