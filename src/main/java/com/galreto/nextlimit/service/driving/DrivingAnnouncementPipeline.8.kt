package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.UserPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val ownerScope: CoroutineScope,
    private val speechEngine: SpeechEngine,
) {
    private val stateMutex = Mutex()
    private var sessionJob: Job? = null
    private var active = false

    private var preferences = UserPreferences()
    private var speechRecoveryJob: Job? = null

    private suspend fun scheduleSpeechInitialization(force: Boolean, initialDelayMillis: Long) {
        val recoveryToStart = stateMutex.withLock {
            if (!active || speechRecoveryJob?.isActive == true) return@withLock null
            if (!force && speechEngine.state.value == SpeechEngineState.READY) return@withLock null

            // The job is a child of the session job, so cancelling the session cancels recovery
            // too.
            val parentJob = sessionJob ?: return@withLock null
            lateinit var job: Job
            // Launched lazily so the job is recorded before it can clear itself.
            job = CoroutineScope(ownerScope.coroutineContext + parentJob).launch(
                start = CoroutineStart.LAZY,
            ) {
                runSpeechRecovery(force, initialDelayMillis)
                stateMutex.withLock {
                    // Identity check so an older job finishing cannot clear a newer job recorded
                    // in its place.
                    if (speechRecoveryJob === job) speechRecoveryJob = null
                }
            }
            speechRecoveryJob = job
            job
        } ?: return
        // Started only after the lock is released; its body takes stateMutex again.
        recoveryToStart.start()
    }

    private suspend fun runSpeechRecovery(force: Boolean, initialDelayMillis: Long) {
        var currentDelayMillis = initialDelayMillis
        // At most five attempts; a zero initial delay makes the first attempt immediate.
        repeat(MAX_SPEECH_RECOVERY_ATTEMPTS) { attempt ->
            if (currentDelayMillis > 0L) delay(currentDelayMillis)

            val preferencesToUse = stateMutex.withLock {
                if (
                    !active ||
                    (!force && speechEngine.state.value == SpeechEngineState.READY)
                ) {
                    // Returns from runSpeechRecovery itself, ending all remaining attempts once
                    // inactive or already ready.
                    return
                }
                // Preferences are copied under the lock, so initialization runs without holding
                // it.
                preferences
            }

            val initialized = initializeSpeech(preferencesToUse)
            if (initialized) return

            currentDelayMillis = nextSpeechRetryDelay(attempt, currentDelayMillis)
        }
    }

    private companion object {
        private const val MAX_SPEECH_RECOVERY_ATTEMPTS = 5
    }
}
