/*
 * Picks a language on the language and maps screen backed by DataStore preferences in a temporary
 * folder. It waits for the language tag handed to the app locale callback, then reads the stored
 * preferences. The stored values must show the German speech language and the language-selected
 * flag.
 */
package com.galreto.nextlimit.feature.settings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.preferences.DataStoreUserPreferencesRepository
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LanguageAndMapsScreenTest {
    /**
     * Order 0 to 2 runs from outer to inner, so the temporary folder exists before the test body
     * builds the DataStore.
     */
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule(order = 2) val folder = TemporaryFolder()

    @Test
    fun choosingALanguageStoresItAndHandsItToTheAppLocale() {
        // The DataStore file lives in the temporary folder, so every run starts from default
        // preferences.
        val preferences = DataStoreUserPreferencesRepository(PreferenceDataStoreFactory.create { File(folder.root, "prefs.preferences_pb") })
        var appliedTag: String? = null
        rule.setContent {
            LanguageAndMapsRoute(onBackClick = {}, onOpenOfflineMaps = {}, onApplyLanguage = { appliedTag = it }, viewModel = LanguageAndMapsViewModel(preferences))
        }
        // Several scrollable containers may exist, so the first one is used to bring the German
        // entry into view before clicking it.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Deutsch · German"))
        rule.onNodeWithText("Deutsch · German").performSemanticsAction(SemanticsActions.OnClick)
        // The write ends on DataStore's thread; the event then reaches the route on the main looper.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); appliedTag != null }

        // The tag handed to the locale callback is the full language-region form for the chosen
        // language.
        assertEquals("de-DE", appliedTag)
        val stored = runBlocking { preferences.preferences.first() }
        // Both the speech language and the language-selected flag are written by the single choice
        // on the screen.
        assertEquals(SpeechLanguage.GERMAN, stored.speechLanguage)
        assertEquals(true, stored.applicationLanguageSelected)
    }
}
