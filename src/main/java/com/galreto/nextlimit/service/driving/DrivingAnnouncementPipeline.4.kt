package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.core.model.VehicleLocation
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val clock: Clock,
) {
    /**
     * onSnapshot takes stateMutex while holding snapshotMutex, so acquiring them in the reverse
     * order elsewhere could deadlock.
     */
    private val snapshotMutex = Mutex()
    private val stateMutex = Mutex()

    private var active = false
    private var preferences = UserPreferences()
    private var latestSnapshot: SpeedLimitSnapshot? = null
    private var latestMotion: VehicleMotion? = null
    private var lastPersistedPromotionDistanceMeters: Double = 0.0

    suspend fun onLocation(location: VehicleLocation) {
        // Reduced-quality GPS can still provide a usable speedometer reading.
        val usableSpeed = location.speedMetersPerSecond
            ?.takeIf { location.quality in USABLE_LOCATION_QUALITIES }
        val motion = usableSpeed?.let {
            VehicleMotion(it, location.timestamp, location.quality)
        }
        val promotionState = stateMutex.withLock {
            // An inactive pipeline or a fix without usable speed yields null, which skips
            // persisting entirely.
            if (!active || motion == null) return@withLock null
            latestMotion = motion
            updateTripDistanceLocked(motion)
        } ?: return
        // Persisting runs outside stateMutex so slow storage does not block other updates; a
        // failed persist leaves the recorded distance unchanged.
        if (!persistPromotionState(promotionState)) return
        stateMutex.withLock {
            // Persists can finish out of order; maxOf keeps a late, smaller distance from lowering
            // the recorded value.
            lastPersistedPromotionDistanceMeters = maxOf(
                lastPersistedPromotionDistanceMeters,
                promotionState.distanceMeters,
            )
        }
    }

    suspend fun onLocationQuality(quality: LocationQuality) = stateMutex.withLock {
        // Update the latest usable reading's quality in place, keeping its fix time.
        if (active && quality in USABLE_LOCATION_QUALITIES) {
            // With no usable reading yet this stays null; a quality update alone never creates
            // motion.
            latestMotion = latestMotion?.copy(quality = quality)
        }
    }

    suspend fun onSnapshot(snapshot: SpeedLimitSnapshot) = snapshotMutex.withLock {
        // Keep snapshot handling serial.
        observeCurrentSpeedLimit(snapshot)

        if (deferUntilActiveSpeechFinishes()) return@withLock
        scheduleNextAnnouncement(snapshot)
    }

    private suspend fun observeCurrentSpeedLimit(snapshot: SpeedLimitSnapshot) {
        // Preferences and time are captured under the lock and the engine is called after
        // releasing it, so observe never runs with stateMutex held.
        val observation: CurrentLimitInput? = stateMutex.withLock {
            if (!active) return@withLock null
            latestSnapshot = snapshot
            CurrentLimitInput(
                preferences = preferences.toAnnouncementPreferences(),
                now = clock.now(),
            )
        } ?: return
        currentSpeedLimitAnnouncementEngine.observe(
            snapshot = snapshot,
            preferences = observation.preferences,
            now = observation.now,
        )
    }

    private companion object {
        /**
         * Any other quality discards the fix's speed, so onLocation ignores that fix.
         */
        val USABLE_LOCATION_QUALITIES = setOf(
            LocationQuality.GOOD,
            LocationQuality.REDUCED,
        )
    }
}
