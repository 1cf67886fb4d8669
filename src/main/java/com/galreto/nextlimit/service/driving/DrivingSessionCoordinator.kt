/*
 * Runs one driving session at a time, with start, stop and their shared teardown serialised by a
 * Mutex. start moves the repository to STARTING, marks the session requested, starts the
 * announcement pipeline and the location source, and then launches four collectors under a
 * SupervisorJob. Locations feed the pipeline and the speed-limit provider, whose snapshots go to
 * the repository and the pipeline; provider health switches between ACTIVE and DEGRADED; and a
 * location failure records a terminal error and stops. recover reads the persisted request flag.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.domain.LocationSourceException
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.domain.SpeedLimitProvider
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.VehicleLocation
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Joins the location source, the speed-limit provider, the session repository and the announcement
 * pipeline for one driving session, and keeps the runtime store in step with it.
 */
@Singleton
class DrivingSessionCoordinator @Inject constructor(
    private val repository: DriveSessionRepository,
    private val locationSource: LocationSource,
    private val speedLimitProvider: SpeedLimitProvider,
    private val permissionManager: PermissionManager,
    private val runtimeStore: DrivingSessionRuntimeStore,
    private val announcementPipeline: DrivingAnnouncementPipeline,
    private val terminalStore: DrivingSessionTerminalStore,
    uiStateSource: DrivingSessionUiStateSource,
    private val clock: Clock,
    private val ownerScope: CoroutineScope,
) {
    /**
     * Guards sessionJob and peerJobs. recover reads the state outside it, but the start call it
     * makes takes the lock.
     */
    private val mutex = Mutex()
    /**
     * Non-null exactly while a session's collectors exist; stop combines it with the repository
     * state to decide whether anything is left to end.
     */
    private var sessionJob: Job? = null
    private var peerJobs: List<Job> = emptyList()

    val uiState: StateFlow<DrivingSessionUiState> = uiStateSource.uiState

    suspend fun start(): DrivingSessionOperationResult = mutex.withLock {
        val current = repository.sessionState.value
        // Checked under the lock, so two concurrent starts cannot both launch collectors.
        if (current.isRunning) return@withLock DrivingSessionOperationResult.AlreadyRunning(current)
        val permission = permissionManager.getLocationPermissionStatus(hasRequestedBefore = true, shouldShowRationale = false)
        if (permission != LocationPermissionStatus.PRECISE) {
            // Any status other than PRECISE, including none granted, is recorded here with the
            // precise-location code; recover reaches this path without the controller's check.
            return@withLock fail(DomainError.Unexpected(DrivingSessionController.PRECISE_LOCATION_REQUIRED))
        }
        repository.transitionTo(DriveSessionState.STARTING)
        // Set before the location source starts, so a process death during startup still leaves a
        // request for recover to find.
        runtimeStore.setSessionRequested(true)
        announcementPipeline.start()
        try {
            locationSource.start()
        } catch (error: LocationSourceException) {
            // No session job exists yet, so teardown only stops the source and the pipeline,
            // clears the snapshot and the request flag, and returns the state to IDLE.
            teardown(callerJob = null)
            return@withLock fail(error.error)
        }
        // Parented to the owner scope's job, so cancelling that scope also ends the session; the
        // collectors run on the owner's dispatcher, and one failing does not cancel the others.
        val root = SupervisorJob(ownerScope.coroutineContext[Job])
        val scope = CoroutineScope(ownerScope.coroutineContext + root)
        sessionJob = root
        peerJobs = listOf(
            scope.launch { locationSource.locations.collect(::onLocation) },
            scope.launch { locationSource.quality.collect { announcementPipeline.onLocationQuality(it) } },
            scope.launch {
                // Every health value moves the state: READY means ACTIVE, and anything else means
                // DEGRADED.
                speedLimitProvider.health.collect { health ->
                    repository.transitionTo(
                        if (health == ProviderHealth.READY) DriveSessionState.ACTIVE else DriveSessionState.DEGRADED,
                    )
                }
            },
            // A location failure ends the session; the terminal event tells the service why.
            scope.launch {
                locationSource.failures.collect { error ->
                    terminalStore.record(error)
                    stop()
                }
            },
        )
        // The state read here may still be STARTING if no health value has been collected yet.
        DrivingSessionOperationResult.Started(repository.sessionState.value)
    }

    /**
     * Safe to call from inside the session (e.g. on a location failure): the caller's own job is
     * not joined, and the rest of the stop runs even though the session is being cancelled.
     */
    suspend fun stop(): DrivingSessionOperationResult {
        // Captured before switching to NonCancellable, which replaces the Job in the context.
        val callerJob = currentCoroutineContext()[Job]
        return withContext(NonCancellable) {
            mutex.withLock {
                // Only when neither a job nor a running state remains is there nothing to stop.
                if (sessionJob == null && !repository.sessionState.value.isRunning) {
                    return@withLock DrivingSessionOperationResult.AlreadyStopped
                }
                teardown(callerJob)
                DrivingSessionOperationResult.Stopped
            }
        }
    }

    /** Starts again a session that was requested before the process ended. */
    suspend fun recover(): DrivingSessionOperationResult {
        // This check runs outside the mutex; start repeats the running check under the lock.
        if (!runtimeStore.state.first().sessionRequested || repository.sessionState.value.isRunning) {
            return DrivingSessionOperationResult.NothingToRecover
        }
        return when (val result = start()) {
            is DrivingSessionOperationResult.Started -> DrivingSessionOperationResult.Recovered(result.state)
            else -> result
        }
    }

    suspend fun mute(duration: Duration): Instant = announcementPipeline.muteNow(duration)

    private suspend fun onLocation(location: VehicleLocation) {
        announcementPipeline.onLocation(location)
        // A null snapshot from the provider leaves the repository and the pipeline unchanged.
        val snapshot = speedLimitProvider.onLocation(location) ?: return
        repository.updateSnapshot(snapshot)
        announcementPipeline.onSnapshot(snapshot)
    }

    private suspend fun fail(error: DomainError): DrivingSessionOperationResult {
        terminalStore.record(error)
        return DrivingSessionOperationResult.Failed(error)
    }

    /**
     * Collectors are cancelled and joined before the source and the pipeline stop, so no collector
     * feeds a stopped component; the request flag is cleared before the state returns to IDLE.
     */
    private suspend fun teardown(callerJob: Job?) {
        repository.transitionTo(DriveSessionState.STOPPING)
        // Whether the caller is one of the collectors, as the failure collector is when it calls
        // stop, decides how the wait below is done.
        val plan = sessionJob?.let { root ->
            SessionJoinPlan(root, peerJobs, callerBelongsToSession = peerJobs.any { it === callerJob })
        }
        sessionJob = null
        peerJobs = emptyList()
        plan?.root?.cancel()
        // Joining the root from inside the session would wait for the caller itself.
        if (plan?.callerBelongsToSession == true) {
            plan.peerJobs.filter { it !== callerJob }.joinAll()
        } else {
            plan?.root?.join()
        }
        locationSource.stop()
        announcementPipeline.stop()
        repository.updateSnapshot(null)
        runtimeStore.setSessionRequested(false)
        repository.transitionTo(DriveSessionState.IDLE)
    }
}
