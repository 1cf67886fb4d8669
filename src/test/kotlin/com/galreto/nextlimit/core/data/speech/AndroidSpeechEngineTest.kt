/*
 * Tests AndroidSpeechEngine against Robolectric's ShadowTextToSpeech. initialize does not return
 * until the engine's init listener fires, so each test starts it with async on
 * Dispatchers.Unconfined, fires onInit through the shadow, and then awaits. The resulting state
 * shows whether the language was available and whether init succeeded. Speaking completes once the
 * main looper runs its queued work.
 */
package com.galreto.nextlimit.core.data.speech

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechResult
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class AndroidSpeechEngineTest {
    /**
     * With Unconfined dispatchers, the engine's work runs on the test thread until it suspends, so
     * the shadow TextToSpeech already exists when the next line looks it up.
     */
    private val engine = AndroidSpeechEngine(
        AndroidTextToSpeechGatewayFactory(ApplicationProvider.getApplicationContext()),
        TestDispatchers(Dispatchers.Unconfined),
    )

    @Test
    fun speaksAnAnnouncementOnceReady() = runBlocking {
        // Registers French as available; the second test registers nothing for is-IS and gets
        // LANGUAGE_UNAVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
        val initialization = async(Dispatchers.Unconfined) { engine.initialize("fr-FR", 1.0, null) }
        // The last instance is the one initialize created, and calling its listener lets
        // initialize finish.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        initialization.await()
        assertEquals(SpeechEngineState.READY, engine.state.value)

        val announcement = Announcement(id = "change-1", text = "Limite 50 dans 300 mètres", createdAt = Instant.EPOCH)
        val result = async(Dispatchers.Unconfined) { engine.speak(announcement) }
        // Idling the main looper runs the queued work that lets speak return Completed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SpeechResult.Completed, result.await())
        assertEquals(announcement.text, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun missingLanguageOrFailedStartIsReported() = runBlocking {
        // No availability is registered for is-IS, so even a successful init ends in
        // LANGUAGE_UNAVAILABLE.
        val initialization = async(Dispatchers.Unconfined) { engine.initialize("is-IS", 1.0, null) }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        initialization.await()
        assertEquals(SpeechEngineState.LANGUAGE_UNAVAILABLE, engine.state.value)

        // A separate engine, so its initialize creates a new TextToSpeech instance whose listener
        // can report ERROR.
        val other = AndroidSpeechEngine(
            AndroidTextToSpeechGatewayFactory(ApplicationProvider.getApplicationContext()),
            TestDispatchers(Dispatchers.Unconfined),
        )
        val failed = async(Dispatchers.Unconfined) { other.initialize("fr-FR", 1.0, null) }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
        failed.await()
        assertEquals(SpeechEngineState.ENGINE_ERROR, other.state.value)
    }
}
