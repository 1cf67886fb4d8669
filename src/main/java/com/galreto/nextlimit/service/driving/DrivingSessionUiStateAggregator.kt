/*
 * Merges the repository's session, speed-limit snapshot and last announcement with location
 * quality, provider health, speech engine state, a timed mute flag and the latest terminal event
 * into one StateFlow of driving-session UI state. The inputs are grouped into two intermediate
 * flows, Availability and RuntimeUi, so the top-level combine takes five flows, and a single
 * mapping function, toUiState, serves both the seed value and every later emission. Sharing starts
 * eagerly in the injected scope, so the combined state is computed before any collector
 * subscribes.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedLimitProvider
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot

import java.time.Duration
import java.time.Instant

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * One shared instance per injection graph; all source flows are taken from the injected inputs
 * bundle at construction.
 */
@Singleton
class DrivingSessionUiStateAggregator @Inject constructor(
    inputs: DrivingSessionUiInputs,
    private val clock: Clock,
    scope: CoroutineScope
) : DrivingSessionUiStateSource {
    private val repository = inputs.repository
    private val locationSource = inputs.locationSource
    private val speedLimitProvider = inputs.speedLimitProvider
    private val speechEngine = inputs.speechEngine
    private val runtimeStore = inputs.runtimeStore
    private val terminalStore = inputs.terminalStore

    /**
     * Like any combine, this emits nothing until each of the three sources has produced a value,
     * then re-emits on a change to any of them.
     */
    private val availability: Flow<Availability> = combine(
        locationSource.quality,
        speedLimitProvider.health,
        speechEngine.state
    ) { quality, health, speechState ->
        Availability(
            locationQuality = quality,
            providerHealth = health,
            speechEngineState = speechState
        )
    }
    /**
     * distinctUntilChanged keeps unrelated runtime-store updates from restarting the mute timer,
     * and transformLatest cancels a pending timer when a new deadline arrives. With mutedUntil at
     * now plus 30 s this emits true and then false 30 s later, and a switch to null emits false at
     * once.
     */
    private val isMuted: Flow<Boolean> = runtimeStore.state
        .map { it.mutedUntil }
        .distinctUntilChanged()
        .transformLatest { mutedUntil -> emitAll(muteState(mutedUntil)) }
    private val runtimeUi: Flow<RuntimeUi> = combine(
        isMuted,
        terminalStore.event
    ) { muted, terminalEvent ->
        RuntimeUi(
            isMuted = muted,
            terminalEvent = terminalEvent
        )
    }

    /**
     * The seed value is built from the sources' current values; until every upstream has emitted,
     * collectors see that seed.
     */
    override val uiState: StateFlow<DrivingSessionUiState> = combine(
        repository.sessionState,
        repository.latestSnapshot,
        repository.lastAnnouncement,
        availability,
        runtimeUi
    ) { sessionState, snapshot, lastAnnouncement, availability, runtimeUi ->
        toUiState(
            sessionState = sessionState,
            snapshot = snapshot,
            lastAnnouncement = lastAnnouncement,
            availability = availability,
            runtimeUi = runtimeUi
        )
    }.stateIn(
        scope = scope,
        started = SharingStarted.Eagerly,
        initialValue = initialState()
    )

    /**
     * The mute flag is seeded as false without reading the runtime store's deadline, so an active
     * mute shows only after isMuted emits.
     */
    private fun initialState(): DrivingSessionUiState =
        toUiState(
            sessionState = repository.sessionState.value,
            snapshot = repository.latestSnapshot.value,
            lastAnnouncement = repository.lastAnnouncement.value,
            availability = Availability(
                locationQuality = locationSource.quality.value,
                providerHealth = speedLimitProvider.health.value,
                speechEngineState = speechEngine.state.value
            ),
            runtimeUi = RuntimeUi(
                isMuted = false,
                terminalEvent = terminalStore.event.value
            )
        )

    // Emits true while the mute deadline lies in the future, then false once it has passed.
    private fun muteState(mutedUntil: Instant?): Flow<Boolean> = flow {
        // A null deadline leaves remaining null, so the flow emits only false.
        val remaining = mutedUntil?.let { Duration.between(clock.now(), it) }
        // A deadline equal to or before now counts as expired and skips straight to false.
        if (remaining != null && !remaining.isNegative && !remaining.isZero) {
            emit(true)
            // Rounds up a sub-millisecond wait: 0.4 ms remaining gives toMillis() of 0, so the
            // delay becomes 1 ms, and false comes after true rather than straight after it.
            delay(remaining.toMillis().coerceAtLeast(1L))
        }
        emit(false)
    }

    /**
     * With no snapshot, the limit, distance, road name and update time are null and
     * currentLimitIsLastKnown is false. With no terminal event, lastError is null and
     * lastErrorSequence is 0.
     */
    private fun toUiState(
        sessionState: DriveSessionState,
        snapshot: SpeedLimitSnapshot?,
        lastAnnouncement: Announcement?,
        availability: Availability,
        runtimeUi: RuntimeUi
    ): DrivingSessionUiState = DrivingSessionUiState(
        sessionState = sessionState,
        currentLimit = snapshot?.currentSpeedLimit,
        currentLimitIsLastKnown = snapshot?.currentSpeedLimitIsLastKnown ?: false,
        nextLimit = snapshot?.nextChange?.speedLimit,
        distanceToNextLimit = snapshot?.nextChange?.distanceMeters,
        roadName = snapshot?.roadPosition?.roadName,
        locationQuality = availability.locationQuality,
        providerHealth = availability.providerHealth,
        speechEngineState = availability.speechEngineState,
        isMuted = runtimeUi.isMuted,
        lastAnnouncement = lastAnnouncement,
        lastUpdateTime = snapshot?.observedAt,
        lastError = runtimeUi.terminalEvent?.error,
        lastErrorSequence = runtimeUi.terminalEvent?.sequence ?: 0L
    )

    /**
     * Holds the three health-style inputs as one combined value.
     */
    private data class Availability(
        val locationQuality: LocationQuality,
        val providerHealth: ProviderHealth,
        val speechEngineState: SpeechEngineState
    )

    /**
     * Holds the mute flag and the latest terminal event, which may be absent.
     */
    private data class RuntimeUi(
        val isMuted: Boolean,
        val terminalEvent: DrivingSessionTerminalEvent?
    )
}
