package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.PromotionalAnnouncementInput
import com.galreto.nextlimit.core.domain.PromotionalVariant
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.PromotionalAnnouncementDefaults
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.ceil

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    private val stateMutex = Mutex()

    private var promotionState: TripPromotionState = TripPromotionState()

    /**
     * Returns the soonest of the next limit change, the nearest safety zone and the deceleration
     * advice, or null when none can be timed.
     */
    private fun SpeedLimitSnapshot.secondsToNextDrivingEvent(
        motion: VehicleMotion
    ): Long? = buildList {
        nextChange?.let { nextChange ->
            add(nextChange.estimatedSeconds ?: secondsForDistance(nextChange.distanceMeters, motion))
        }
        upcomingSafetyZones.minByOrNull { it.distanceMeters }?.let { zone ->
            add(secondsForDistance(zone.distanceMeters, motion))
        }
        when (val advice = decelerationAdvice) {
            is DecelerationAdvice.ReleaseIn -> add(
                advice.seconds ?: secondsForDistance(advice.distanceMeters, motion)
            )

            // These advice values count as an event happening now.
            DecelerationAdvice.ReleaseNow,
            DecelerationAdvice.InsufficientDistance -> add(0L)

            DecelerationAdvice.NotNeeded,
            DecelerationAdvice.Unknown -> Unit
        }
    }.filterNotNull().minOrNull()

    /**
     * For example, 250 m at 13.9 m/s gives ceil(17.99) = 18 seconds.
     */
    private fun secondsForDistance(distanceMeters: Double, motion: VehicleMotion): Long? {
        val speedMetersPerSecond = motion.speedMetersPerSecond
        // Below walking pace (or unknown) no meaningful time estimate is possible.
        return if (speedMetersPerSecond >= 1.0) ceil(distanceMeters / speedMetersPerSecond).toLong() else null
    }

    private suspend fun markPromotionEligibleIfNeeded(input: PromotionalAnnouncementInput) {
        val startedAt = input.tripState.tripStartedAt ?: return
        // Both the minimum trip duration and at least 1000 m are required; a trip with no start
        // time is never eligible.
        val eligible = Duration.between(startedAt, input.now) >= PromotionalAnnouncementDefaults.MINIMUM_TRIP_DURATION &&
                input.tripState.distanceMeters >= 1000.0
        // The caller's copy is checked first to avoid taking the lock; the lambda checks again
        // under the lock so a concurrent call cannot overwrite an earlier eligibleSince.
        if (!eligible || input.tripState.eligibleSince != null) return
        updatePromotionState { state ->
            if (state.eligibleSince == null) state.copy(eligibleSince = input.now) else state
        }
    }

    private suspend fun markPromotionPlayed() {
        updatePromotionState { state ->
            if (!state.played) state.copy(played = true) else state
        }
    }

    private suspend fun updatePromotionState(
        transform: (TripPromotionState) -> TripPromotionState
    ) {
        // The transform runs under the mutex so concurrent updates cannot overwrite each other,
        // but persisting happens after the lock is released; an unchanged state returns early and
        // is never written.
        val changed = stateMutex.withLock {
            val next = transform(promotionState)
            if (next == promotionState) {
                null
            } else {
                promotionState = next
                next
            }
        } ?: return
        persistPromotionState(changed)
    }

    private suspend fun preparePromotionState(
        preferences: UserPreferences,
        storedState: TripPromotionState,
        now: Instant
    ): TripPromotionState {
        val needsVariant = storedState.selectedVariantId == null
        val rotatedVariant = PromotionalVariant.fromRotationIndex(preferences.developerMessageVariantIndex)
        val selectedVariantId = storedState.selectedVariantId ?: rotatedVariant.id
        val prepared = storedState.copy(
            storedState.played,
            false,
            selectedVariantId = selectedVariantId,
            tripStartedAt = storedState.tripStartedAt ?: now
        )
        // An unchanged state skips the write, so the rotation index is not advanced either.
        if (prepared == storedState) return prepared
        val persisted = persistPromotionState(prepared)
        // The rotation only advances once a newly chosen variant has been stored.
        if (needsVariant && persisted) {
            updatePromotionRotationIndex()
        }
        return prepared
    }

    private suspend fun updatePromotionRotationIndex() {
        try {
            userPreferencesRepository.update { preferences ->
                preferences.copy(
                    developerMessageVariantIndex = PromotionalVariant.nextRotationIndex(
                        preferences.developerMessageVariantIndex
                    )
                )
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; the other listed
            // failures are swallowed.
            throw error
        } catch (error: IOException) {
            // The rotation index stays unchanged.
        } catch (error: IllegalArgumentException) {
            // The rotation index stays unchanged.
        } catch (error: IllegalStateException) {
            // The rotation index stays unchanged.
        } catch (error: SecurityException) {
            // The rotation index stays unchanged.
        }
    }
}
