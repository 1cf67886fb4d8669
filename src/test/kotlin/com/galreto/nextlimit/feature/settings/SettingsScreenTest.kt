/*
 * Drives the settings screen in a Compose test on an activity, using the real DataStore
 * preferences repository, the Android speech engine and the audio focus controller. Each test
 * calls show first, which sets the content and waits until the view model has finished loading.
 * The test then clicks list items through their semantics actions and waits, idling the main
 * looper, for the saved or spoken result. The three tests cover a round trip through DataStore, a
 * repository whose update always fails, and the voice test reaching the shadowed TextToSpeech.
 */
package com.galreto.nextlimit.feature.settings

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusController
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusGatewayFactory
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.data.preferences.DataStoreUserPreferencesRepository
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.data.speech.AndroidSpeechEngine
import com.galreto.nextlimit.core.data.speech.AndroidTextToSpeechGatewayFactory
import com.galreto.nextlimit.core.domain.AnnouncementTextFormatter
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    /**
     * Order 0 makes this the outermost rule, so its setup runs before the compose rule at order 1
     * starts the activity.
     */
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * This is the innermost rule, and its folder exists only while a test runs.
     */
    @get:Rule(order = 2) val folder = TemporaryFolder()

    /**
     * Lazy, so folder.root is first read inside a test, after the TemporaryFolder rule has created
     * the folder. Each test gets a fresh file, so stored values never carry over between tests.
     */
    private val preferences by lazy {
        DataStoreUserPreferencesRepository(PreferenceDataStoreFactory.create { File(folder.root, "prefs.preferences_pb") })
    }

    private fun show(repository: UserPreferencesRepository = preferences): SettingsViewModel {
        // The speech engine and audio focus controller run on the test activity, and the trailing
        // lambda fixes the clock at the epoch.
        val viewModel = SettingsViewModel(
            AndroidSpeechEngine(AndroidTextToSpeechGatewayFactory(rule.activity), DefaultDispatcherProvider()),
            AndroidAudioFocusController(AndroidAudioFocusGatewayFactory(rule.activity)),
            DefaultDriveSessionRepository(),
            repository,
        ) { Instant.EPOCH }
        rule.setContent { SettingsRoute(onBackClick = {}, onSectionClick = {}, viewModel = viewModel) }
        // Controls stay disabled until the stored settings have been read.
        idleUntil { !viewModel.uiState.value.isLoading }
        return viewModel
    }

    /**
     * Scrolls the first scrollable container until a node with the text is composed. It fails when
     * no node matches, and failedSaveShowsTheSaveError relies on that failure as its check.
     */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    // A prefetched list item can be in the tree before it is placed, so the click goes through
    // the node's click action rather than a touch at its bounds.
    private fun clickInList(text: String) {
        scrollTo(text)
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Writes end on DataStore's thread and resume on the main looper, which is idled here. */
    private fun idleUntil(condition: () -> Boolean) =
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Blocks to read the current value from the same DataStore that the view model writes to.
     */
    private fun stored(): UserPreferences = runBlocking { preferences.preferences.first() }

    @Test
    fun changedSettingsAreSavedAndReadBack() {
        show()
        clickInList("Pause other audio")
        clickInList("Early")
        // Both choices must reach DataStore. Early is checked through its stored lead time of 10.0
        // seconds.
        idleUntil { stored().audioBehavior == AudioBehavior.PAUSE_MEDIA && stored().announcementPolicy.baseLeadTimeSeconds == 10.0 }
        // The selected chip and the row's current value both show the stored choice.
        rule.onAllNodesWithText("Pause other audio").assertCountEquals(2)
        rule.onAllNodesWithText("Early").assertCountEquals(2)
    }

    @Test
    fun failedSaveShowsTheSaveError() {
        // Reads yield default preferences, but every update throws, so any change leads to the
        // save error path.
        val viewModel = show(object : UserPreferencesRepository {
            override val preferences = flowOf(UserPreferences())
            override suspend fun update(transform: (UserPreferences) -> UserPreferences) = throw IOException("disk full")
        })
        clickInList("Pause other audio")
        // saveError is set once the view model has caught the failed update.
        idleUntil { viewModel.uiState.value.saveError != null }
        scrollTo("Settings could not be saved.")
    }

    @Test
    fun voiceTestSpeaksThroughTheSpeechEngine() {
        // The shadowed TextToSpeech reports French as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
        val viewModel = show()
        // The TextToSpeech instance was created during show. Its init listener is called here with
        // SUCCESS, as if the platform engine had started.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        clickInList("Test voice")
        idleUntil { viewModel.uiState.value.voiceTestStatus == VoiceTestStatus.SUCCESS }
        rule.onNodeWithText("The voice works.").assertExists()
        // The voice test phrase is the formatter's text for a limit of 70 at 300, in normal style,
        // in French.
        val expected = AnnouncementTextFormatter().format(SpeedLimit(70), 300.0, SpeechStyle.NORMAL, SpeechLanguage.FRENCH).text
        // lastSpokenText holds the text passed to the shadow's most recent speak call.
        assertEquals(expected, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }
}
