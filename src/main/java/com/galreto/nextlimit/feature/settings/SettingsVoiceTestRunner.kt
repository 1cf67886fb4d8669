/*
 * Plays one spoken announcement from settings, either a generated sample limit or one supplied by
 * the caller, and steps aside while a drive session is running. Both public entry points lead into
 * one mutex-guarded execute, so only one playback runs at a time on an instance. That playback
 * reads preferences, initializes the speech engine when needed, requests audio focus and then
 * speaks, reporting each outcome through the callback. A VoiceTestTransaction records which steps
 * were reached, so cleanup stops speech and releases focus only as far as the playback got, even
 * under cancellation.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.domain.AnnouncementTextFormatter
import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.UserPreferences

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SettingsVoiceTestRunner
@Inject
constructor(
    private val speechEngine: SpeechEngine,
    private val audioFocusController: AudioFocusController,
    private val driveSessionRepository: DriveSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val clock: Clock,
) {
    // Serializes playback: a second call suspends until the first has finished its cleanup, so two
    // announcements never share the engine or the audio focus.
    private val playbackMutex = Mutex()

    // Always reinitializes the engine and ducks other audio, whatever audio behavior the user has
    // saved.
    suspend fun run(reportStatus: (VoiceTestStatus) -> Unit) {
        execute(
            forceInitialization = true,
            audioBehavior = AudioBehavior.DUCK,
            announcementFactory = ::voiceTestAnnouncement,
            reportStatus = reportStatus,
        )
    }

    // Reuses an engine that is already READY and uses the user's saved audio behavior; the given
    // announcement is spoken as is, without reading preferences.
    suspend fun playAnnouncement(
        announcement: Announcement,
        reportStatus: (VoiceTestStatus) -> Unit,
    ) {
        execute(
            forceInitialization = false,
            audioBehavior = null,
            announcementFactory = { announcement },
            reportStatus = reportStatus,
        )
    }

    private suspend fun execute(
        forceInitialization: Boolean,
        audioBehavior: AudioBehavior?,
        announcementFactory: (UserPreferences) -> Announcement,
        reportStatus: (VoiceTestStatus) -> Unit,
    ) {
        playbackMutex.withLock {
            // A new transaction is created for each call, so step flags never carry over from an
            // earlier playback.
            val transaction = VoiceTestTransaction()
            try {
                runTransaction(
                    transaction = transaction,
                    forceInitialization = forceInitialization,
                    audioBehavior = audioBehavior,
                    announcementFactory = announcementFactory,
                    reportStatus = reportStatus,
                )
            } catch (throwable: CancellationException) {
                // Cancellation is an IllegalStateException; it must propagate instead of being reported.
                throw throwable
            } catch (exception: IOException) {
                // Exceptions of these four types become an ERROR status instead of propagating;
                // any other exception type reaches the caller, still after cleanup has run.
                reportStatus(VoiceTestStatus.ERROR)
            } catch (exception: IllegalArgumentException) {
                reportStatus(VoiceTestStatus.ERROR)
            } catch (exception: IllegalStateException) {
                reportStatus(VoiceTestStatus.ERROR)
            } catch (exception: SecurityException) {
                reportStatus(VoiceTestStatus.ERROR)
            } finally {
                // Runs after success, reported errors, uncaught exceptions and cancellation alike.
                cleanup(transaction)
            }
        }
    }

    private suspend fun runTransaction(
        transaction: VoiceTestTransaction,
        forceInitialization: Boolean,
        audioBehavior: AudioBehavior?,
        announcementFactory: (UserPreferences) -> Announcement,
        reportStatus: (VoiceTestStatus) -> Unit,
    ) {
        // The session is checked here, again after initialization and again after focus is
        // granted, because a session may start during any suspending step; in each case the caller
        // gets DRIVING_ACTIVE and nothing is spoken.
        if (sessionIsRunning()) {
            reportStatus(VoiceTestStatus.DRIVING_ACTIVE)
            return
        }

        val preferences = userPreferencesRepository.preferences.first()
        if (!initializeSpeech(preferences, forceInitialization)) {
            reportStatus(VoiceTestStatus.ERROR)
            return
        }
        if (sessionIsRunning()) {
            reportStatus(VoiceTestStatus.DRIVING_ACTIVE)
            return
        }
        // A null audioBehavior falls back to the saved preference; run passes DUCK, so its sample
        // ducks even when the preference says otherwise.
        requestFocusAndSpeak(
            transaction = transaction,
            behavior = audioBehavior ?: preferences.audioBehavior,
            announcement = announcementFactory(preferences),
            reportStatus = reportStatus,
        )
    }

    private suspend fun initializeSpeech(
        preferences: UserPreferences,
        forceInitialization: Boolean,
    ): Boolean {
        // Initialization is skipped only when the engine is READY and no reinitialization is
        // forced. Otherwise the engine is initialized with the current language, rate and voice,
        // and success is judged solely by the state being READY afterwards.
        if (speechEngine.state.value == SpeechEngineState.READY && !forceInitialization) {
            return true
        }
        speechEngine.initialize(
            languageTag = preferences.speechLanguage.languageTag,
            speechRate = preferences.speechRate,
            voiceId = preferences.speechVoiceId,
        )
        return speechEngine.state.value == SpeechEngineState.READY
    }

    private suspend fun requestFocusAndSpeak(
        transaction: VoiceTestTransaction,
        behavior: AudioBehavior,
        announcement: Announcement,
        reportStatus: (VoiceTestStatus) -> Unit,
    ) {
        // The flag is stored before it is checked, so cleanup abandons focus only when focus was
        // actually granted.
        transaction.focusGranted = audioFocusController.requestFocus(behavior) == AudioFocusResult.GRANTED
        if (!transaction.focusGranted) {
            reportStatus(VoiceTestStatus.ERROR)
            return
        }
        if (sessionIsRunning()) {
            reportStatus(VoiceTestStatus.DRIVING_ACTIVE)
            return
        }
        speak(
            transaction = transaction,
            announcement = announcement,
            reportStatus = reportStatus,
        )
    }

    private suspend fun speak(
        transaction: VoiceTestTransaction,
        announcement: Announcement,
        reportStatus: (VoiceTestStatus) -> Unit,
    ) {
        reportStatus(VoiceTestStatus.SPEAKING)
        // Set before the suspending speak call: if speak is cancelled or throws, speechFinished
        // stays false and cleanup stops the engine.
        transaction.speechStarted = true
        val result = speechEngine.speak(announcement)
        transaction.speechFinished = true
        reportStatus(
            when (result) {
                // Every result other than Completed is reported as ERROR.
                SpeechResult.Completed -> VoiceTestStatus.SUCCESS
                else -> VoiceTestStatus.ERROR
            },
        )
    }

    private fun voiceTestAnnouncement(
        preferences: UserPreferences,
    ): Announcement {
        // One instant feeds both the id suffix and createdAt; for example, an epoch value of 1000
        // gives the id settings-voice-test-1000.
        val now = clock.now()
        // The sample text describes a limit of 70 at 300 meters, in the user's speech style and
        // language.
        return Announcement(
            id = "settings-voice-test-${now.toEpochMilli()}",
            text = AnnouncementTextFormatter().format(
                targetSpeedLimit = SpeedLimit(70),
                distanceMeters = 300.0,
                style = preferences.speechStyle,
                language = preferences.speechLanguage,
            ).text,
            createdAt = now,
        )
    }

    private suspend fun cleanup(transaction: VoiceTestTransaction) {
        // NonCancellable lets the suspending stop and abandon calls finish even when the caller's
        // coroutine is already cancelled.
        withContext(NonCancellable) {
            try {
                if (transaction.speechStarted && !transaction.speechFinished) {
                    speechEngine.stop()
                }
            } finally {
                // Placed in finally so that focus is still released if stop throws.
                if (transaction.focusGranted) {
                    audioFocusController.abandonFocus()
                }
            }
        }
    }

    // Reads the current state value synchronously, without suspending.
    private fun sessionIsRunning(): Boolean =
        driveSessionRepository.sessionState.value.isRunning
}
