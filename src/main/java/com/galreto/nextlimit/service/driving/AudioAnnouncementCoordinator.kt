/*
 * Wraps one spoken announcement in an audio-focus request and release. When focus is refused,
 * announce returns FocusDenied without speaking or releasing. Once focus is granted, the finally
 * block abandons it on every path, including Invalidated when beforeSpeak returns false.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.SpeechResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Speaks one announcement at a time under audio focus: takes focus for the behavior, revalidates
 * just before speaking, speaks, and gives focus back whatever happened.
 */
@Singleton
class AudioAnnouncementCoordinator @Inject constructor(
    private val audioFocusController: AudioFocusController,
    private val speechEngine: SpeechEngine,
) {
    suspend fun announce(
        announcement: Announcement,
        behavior: AudioBehavior,
        beforeSpeak: suspend () -> Boolean,
        onSpeechStarted: suspend () -> Unit,
    ): AudioAnnouncementResult {
        if (audioFocusController.requestFocus(behavior) != AudioFocusResult.GRANTED) {
            return AudioAnnouncementResult.FocusDenied
        }
        try {
            // beforeSpeak runs while focus is held, so its check reflects the moment just before
            // speech, and onSpeechStarted is called only once it passes.
            if (!beforeSpeak()) return AudioAnnouncementResult.Invalidated
            onSpeechStarted()
            // Each speech result maps one-to-one onto an announcement result, and a failure's
            // error is passed through.
            return when (val result = speechEngine.speak(announcement)) {
                SpeechResult.Completed -> AudioAnnouncementResult.Completed
                SpeechResult.Cancelled -> AudioAnnouncementResult.Cancelled
                is SpeechResult.Failed -> AudioAnnouncementResult.Failed(result.error)
            }
        } finally {
            // Focus is given back even when the caller is cancelled mid-speech.
            withContext(NonCancellable) { audioFocusController.abandonFocus() }
        }
    }

    /** Stops any speech in progress; the announcing call then ends and releases focus. */
    suspend fun stop() {
        speechEngine.stop()
    }
}
