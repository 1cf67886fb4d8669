/*
 * Switches the app's location, quality and failure streams between live GPS and a replayed trace,
 * choosing by whether the replay status in mutableState is one of REPLAY_STATUSES. Every public
 * command takes the mutex, so loading, playing, pausing and returning to live GPS run one at a
 * time, and they are the only code that changes events, playback and started. Loading a trace
 * stops the live source and sets READY, or EMPTY for a trace without events. play then launches
 * one coroutine in this class's scope that walks the events, waits out their offsets scaled by the
 * speed, and feeds each one into the replay flows. Because the public flows switch with
 * flatMapLatest, collectors move to the other source as soon as the status changes and do not need
 * to collect again.
 */
package com.galreto.nextlimit.core.data.location

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.GpsReplayController
import com.galreto.nextlimit.core.domain.LocationQualityEvaluator
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.GpsReplayPlaybackSpeed
import com.galreto.nextlimit.core.model.GpsReplayState
import com.galreto.nextlimit.core.model.GpsReplayStatus
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Extra buffer slots of the replay flows; once they are full the oldest item is dropped, so emit
 * never suspends the playback loop behind a slow collector.
 */
private const val REPLAY_BUFFER = 16

/** Statuses in which the loaded trace, not the live GPS, feeds the locations. */
private val REPLAY_STATUSES = setOf(
    GpsReplayStatus.READY,
    GpsReplayStatus.PLAYING,
    GpsReplayStatus.PAUSED,
    GpsReplayStatus.COMPLETED,
)

/**
 * The one LocationSource the app reads: live GPS, or the replay of an imported trace or of the
 * built-in trip once one is loaded. Replayed fixes are stamped with the clock's time as they play,
 * so their timestamps rise whatever the trace carried, and rated again at that time.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Singleton
class ReplayableLocationSource @Inject constructor(
    private val liveSource: AndroidLocationSource,
    private val traceReader: AndroidTraceDocumentReader,
    private val clock: Clock,
    dispatchers: DispatcherProvider,
) : LocationSource, GpsReplayController {
    // SupervisorJob keeps a failing playback coroutine from cancelling the scope, which also runs
    // the eager stateIn of quality.
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default)
    private val mutex = Mutex()
    // Rates each replayed fix at the moment it plays, in replay().
    private val evaluator = LocationQualityEvaluator()
    private val mutableState = MutableStateFlow(GpsReplayState())
    // Has no replay cache, so a collector that joins mid-trace receives only the fixes played
    // after it joined.
    private val replayLocations = MutableSharedFlow<VehicleLocation>(
        extraBufferCapacity = REPLAY_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    // Reset to UNAVAILABLE on every load and on useLiveGps, so a new trace does not start with the
    // quality of the last fix of the previous one.
    private val replayQuality = MutableStateFlow(LocationQuality.UNAVAILABLE)
    private val replayFailures = MutableSharedFlow<DomainError>(
        extraBufferCapacity = REPLAY_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    // distinctUntilChanged matters because every played event updates currentEventIndex; without
    // it each update would re-emit and make flatMapLatest drop and reopen the source it switches
    // to.
    private val replayActive = mutableState.map { it.status in REPLAY_STATUSES }.distinctUntilChanged()
    // Read and replaced only under the mutex; a running playback works on its own snapshot of this
    // list.
    private var events: List<FakeLocationEvent> = emptyList()
    private var playback: Job? = null
    // Remembers start() and stop(), so resumeLiveGps() restarts the live source only when a caller
    // still wants locations.
    private var started = false

    override val state: StateFlow<GpsReplayState> = mutableState.asStateFlow()

    override val locations: Flow<VehicleLocation> =
        replayActive.flatMapLatest { replay -> if (replay) replayLocations else liveSource.locations }

    // Eagerly started with the live quality as its first value, so quality.value can be read
    // before anything collects it.
    override val quality: StateFlow<LocationQuality> =
        replayActive
            .flatMapLatest { replay -> if (replay) replayQuality else liveSource.quality }
            .stateIn(scope, SharingStarted.Eagerly, liveSource.quality.value)

    override val failures: Flow<DomainError> =
        replayActive.flatMapLatest { replay -> if (replay) replayFailures else liveSource.failures }

    /** Live GPS runs only while started and no replay is loaded. */
    override suspend fun start() {
        mutex.withLock {
            started = true
            // While a trace is loaded the live source stays off; started is still set so that
            // leaving replay turns live GPS back on.
            if (!isReplayLoaded()) liveSource.start()
        }
    }

    override suspend fun stop() {
        mutex.withLock {
            started = false
            // Stops only the live source; a replay that is playing keeps running.
            liveSource.stop()
        }
    }

    override suspend fun importDocument(documentUri: String): Result<Unit> =
        mutex.withLock {
            val trace = try {
                traceReader.read(documentUri)
            } catch (cancellation: CancellationException) {
                // A cancelled caller is rethrown rather than recorded as an ERROR status.
                throw cancellation
            } catch (failure: Exception) {
                // The previous trace is discarded as well, so a failed import never leaves an
                // older trace playable.
                stopPlayback()
                events = emptyList()
                // ERROR is not a replay status, so the public flows move back to the live source;
                // the message falls back to the exception's class name when it has none.
                mutableState.value = GpsReplayState(
                    status = GpsReplayStatus.ERROR,
                    playbackSpeed = mutableState.value.playbackSpeed,
                    error = failure.message ?: failure.javaClass.simpleName,
                )
                resumeLiveGps()
                return@withLock Result.failure(failure)
            }
            load(trace.name, trace.events)
            Result.success(Unit)
        }

    override suspend fun loadBuiltInTrip(): Result<Unit> =
        mutex.withLock {
            load(BuiltInGpsReplayScenario.NAME, BuiltInGpsReplayScenario.events)
            Result.success(Unit)
        }

    /**
     * Starts the loaded trace at the given speed: from where it paused, or from the start when it
     * is ready or completed.
     */
    override suspend fun play(speed: GpsReplayPlaybackSpeed): Result<Unit> =
        mutex.withLock {
            val current = mutableState.value
            // IDLE, EMPTY and ERROR all fail here, and so does a replay status with no events.
            if (current.status !in REPLAY_STATUSES || events.isEmpty()) {
                return@withLock Result.failure(IllegalStateException("No GPS trace loaded"))
            }
            // The running playback is cancelled first, so two loops never emit or update the index
            // at the same time.
            stopPlayback()
            // A PAUSED or READY trace starts at its stored index; a COMPLETED one is reset to 0,
            // because its index equals the event count and the loop would end at once. Example:
            // paused after 5 of 20 events, play resumes with event 5.
            val fromIndex = if (current.status == GpsReplayStatus.COMPLETED) 0 else current.currentEventIndex
            startPlayback(fromIndex, speed)
            Result.success(Unit)
        }

    override suspend fun pause() {
        mutex.withLock {
            // Any status other than PLAYING makes this a no-op; the index is kept, so a later
            // play() goes on with the next unplayed event.
            if (mutableState.value.status != GpsReplayStatus.PLAYING) return@withLock
            stopPlayback()
            mutableState.update { it.copy(status = GpsReplayStatus.PAUSED) }
        }
    }

    override suspend fun restart() {
        mutex.withLock {
            if (mutableState.value.status !in REPLAY_STATUSES || events.isEmpty()) return@withLock
            stopPlayback()
            // Restart keeps the speed last used, taken from the state.
            startPlayback(0, mutableState.value.playbackSpeed)
        }
    }

    override suspend fun useLiveGps() {
        mutex.withLock {
            stopPlayback()
            events = emptyList()
            // A fresh state keeps only the speed, and its status is not a replay status, so the
            // flows switch back to live GPS.
            mutableState.value = GpsReplayState(playbackSpeed = mutableState.value.playbackSpeed)
            replayQuality.value = LocationQuality.UNAVAILABLE
            resumeLiveGps()
        }
    }

    // Expects the caller to hold the mutex, like every private method that changes state.
    private suspend fun load(name: String, loaded: List<FakeLocationEvent>) {
        stopPlayback()
        events = loaded
        replayQuality.value = LocationQuality.UNAVAILABLE
        mutableState.value = GpsReplayState(
            status = if (loaded.isEmpty()) GpsReplayStatus.EMPTY else GpsReplayStatus.READY,
            fileName = name,
            eventCount = loaded.size,
            playbackSpeed = mutableState.value.playbackSpeed,
        )
        // An EMPTY trace is not a replay status, so live GPS resumes; a trace with events stops
        // the live source while it is loaded.
        if (loaded.isEmpty()) resumeLiveGps() else liveSource.stop()
    }

    // Expects a non-empty trace and fromIndex no greater than its size; the status is set to
    // PLAYING before the coroutine starts, so state shows PLAYING as soon as play() returns.
    private fun startPlayback(fromIndex: Int, speed: GpsReplayPlaybackSpeed) {
        // Snapshot of the list, so a later load or useLiveGps cannot change the events under a
        // running loop.
        val trace = events
        mutableState.update {
            it.copy(status = GpsReplayStatus.PLAYING, currentEventIndex = fromIndex, playbackSpeed = speed)
        }
        playback = scope.launch {
            // Taking the offset of the event before fromIndex keeps the first wait equal to the
            // gap in the trace; at index 0 the event's own offset is used, so it plays at once.
            // Example: offsets 0, 1000 and 3000 resumed at index 2 wait 3000 − 1000 = 2000 ms.
            var previousOffset = trace.getOrNull(fromIndex - 1)?.offsetMillis ?: trace[fromIndex].offsetMillis
            for (index in fromIndex until trace.size) {
                val event = trace[index]
                // A negative gap from out-of-order offsets becomes no wait; the gap is divided by
                // the speed's multiplier, so 2000 ms at multiplier 2 waits 1000 ms.
                delay((event.offsetMillis - previousOffset).coerceAtLeast(0) / speed.multiplier)
                previousOffset = event.offsetMillis
                replay(event)
                // index + 1 is the count of events already played and the place a paused trace
                // resumes.
                mutableState.update { it.copy(currentEventIndex = index + 1) }
            }
            // A run cancelled in delay never gets here; only a loop that has played every event
            // marks the trace COMPLETED.
            mutableState.update { it.copy(status = GpsReplayStatus.COMPLETED) }
        }
    }

    private suspend fun replay(event: FakeLocationEvent) {
        when (event) {
            is FakeLocationEvent.Position -> {
                val now = clock.now()
                // The fix gets the clock's current time, and it is rated at that same time, so the
                // evaluator sees a fresh fix whatever the trace recorded.
                val stamped = event.location.copy(timestamp = now)
                val location = stamped.copy(quality = evaluator.evaluate(stamped, now))
                replayQuality.value = location.quality
                replayLocations.emit(location)
            }
            is FakeLocationEvent.Unavailable -> replayQuality.value = LocationQuality.UNAVAILABLE
            is FakeLocationEvent.Failure -> replayFailures.emit(event.error)
        }
    }

    private suspend fun stopPlayback() {
        // Joining waits until the coroutine has ended, so no late index or COMPLETED update can
        // land after the caller has set a new state.
        playback?.cancelAndJoin()
        playback = null
    }

    private suspend fun resumeLiveGps() {
        // Does nothing after stop(), so leaving replay never turns on GPS that a caller has
        // switched off.
        if (started) liveSource.start()
    }

    private fun isReplayLoaded(): Boolean = mutableState.value.status in REPLAY_STATUSES
}
