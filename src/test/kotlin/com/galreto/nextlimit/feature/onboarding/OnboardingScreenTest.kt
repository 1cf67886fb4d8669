/*
 * Runs the onboarding flow on a real activity with the Android permission manager, the Android
 * speech engine, DataStore preferences in a temporary folder, and a map manager that lists one
 * installed region. The first test walks from language choice through the explanation steps, the
 * voice test, the map region and start, then reads the stored onboarding flag. The second test
 * brings the location step to two refusals. It feeds the system's permission results back to the
 * activity by hand, then checks the denied state, the blocked state and the settings intent.
 * DataStore writes finish off the main thread, so waits poll while idling the Robolectric main
 * looper.
 */
package com.galreto.nextlimit.feature.onboarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.data.permission.AndroidPermissionManager
import com.galreto.nextlimit.core.data.preferences.DataStoreUserPreferencesRepository
import com.galreto.nextlimit.core.data.speech.AndroidSpeechEngine
import com.galreto.nextlimit.core.data.speech.AndroidTextToSpeechGatewayFactory
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflinePackage
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import com.galreto.nextlimit.feature.settings.InstalledMapManager
import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class OnboardingScreenTest {
    /**
     * The three rules run in order 0, 1, 2 from outer to inner, so the temporary folder is created
     * last and exists for the whole test body.
     */
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule(order = 2) val folder = TemporaryFolder()

    /**
     * Lazy because TemporaryFolder.root throws until the folder rule has created it; the first
     * access happens inside a test, after the rules have run.
     */
    private val preferences by lazy {
        DataStoreUserPreferencesRepository(PreferenceDataStoreFactory.create { File(folder.root, "prefs.preferences_pb") })
    }

    /** Onboarding reads only the catalog and statuses of the map manager; one region is installed. */
    private val maps = InstalledMapManager("hr", OfflineCatalog(listOf(OfflinePackage("hr", "Croatia", listOf("HR"), "r1", 1L))))

    /**
     * Each call builds a fresh view model bound to the current activity; the trailing lambda fixes
     * the clock at the epoch.
     */
    private fun viewModel() = OnboardingViewModel(
        AndroidPermissionManager(rule.activity),
        AndroidSpeechEngine(AndroidTextToSpeechGatewayFactory(rule.activity), DefaultDispatcherProvider()),
        preferences,
        maps,
    ) { Instant.EPOCH }

    /**
     * Finds a node by its exact visible text and clicks it; the call fails if no node or more than
     * one node matches.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Preference writes end on DataStore's thread and resume on the main looper, which is idled here. */
    private fun idleUntil(condition: () -> Boolean) =
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun walksFromLanguageToReadyAndMarksOnboardingCompleted() {
        // Fine location is granted up front, so the location step can be passed with Continue
        // without a system dialog.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        var appliedLanguage: String? = null
        var finished = false
        val viewModel = viewModel()
        rule.setContent {
            OnboardingRoute(onFinish = { finished = true }, onManageOfflineMaps = {}, onChangeLanguage = { appliedLanguage = it }, viewModel = viewModel)
        }
        // The language entry may sit below the visible part of the list, so it is scrolled into
        // view before the click.
        rule.onNodeWithText("\uD83C\uDDEC\uD83C\uDDE7 English").performScrollTo().performClick()
        // The language tag reaches onChangeLanguage only after the preference write completes,
        // hence the polling wait instead of a plain idle.
        idleUntil { appliedLanguage != null }
        assertEquals("en-GB", appliedLanguage)
        // The step order is fixed: confirm the language, three explanation steps, the voice test,
        // the map region, then start.
        click("Confirm")
        repeat(3) { click("Continue") } // anticipation, parallel use, precise location
        rule.onNodeWithText("Test the voice").assertExists()
        click("Continue")
        // The single catalog package is installed, so the map step lists it without offering a
        // download.
        rule.onNodeWithText("\uD83C\uDDED\uD83C\uDDF7 Croatia").assertExists()
        click("Continue")
        click("Start")
        // onFinish runs only after the completion flag has been written, so once finished is true
        // the stored value can be read directly.
        idleUntil { finished }
        assertEquals(true, runBlocking { preferences.preferences.first().onboardingCompleted })
    }

    @Test
    fun deniedLocationShowsDeniedStateThenSettingsPath() {
        // No permission is granted here, and the steps before location are driven through the view
        // model directly rather than through the UI.
        val viewModel = viewModel()
        rule.setContent { OnboardingRoute(onFinish = {}, onManageOfflineMaps = {}, onChangeLanguage = {}, viewModel = viewModel) }
        viewModel.onLanguageSelected(SpeechLanguage.ENGLISH)
        rule.waitForIdle()
        repeat(3) { viewModel.onContinue() }
        // The shadow package manager is what decides whether the activity reports that a rationale
        // should be shown.
        val permissionManager = shadowOf(rule.activity.packageManager)

        // The system answers a permission request as an activity result; the user refuses both.
        fun deny(button: String, rationale: Boolean) {
            // A rationale answer of true on the first refusal leads to the denied state; false on
            // the second refusal leads to the blocked state.
            permissionManager.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, rationale)
            click(button)
            var request: Intent? = null
            // The permission request shows up as an activity started for result; the wait idles
            // the looper until that intent can be captured.
            idleUntil { shadowOf(rule.activity).nextStartedActivityForResult?.intent?.also { request = it } != null }
            val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
            // The reply copies the requested permission names from the request and marks every
            // result slot as denied.
            val refused = Intent()
                .putExtra(names, request!!.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(2) { PackageManager.PERMISSION_DENIED })
            // The platform reports a refusal as RESULT_OK carrying denied results, so the result
            // code alone does not signal acceptance.
            shadowOf(rule.activity).receiveResult(request, Activity.RESULT_OK, refused)
        }
        deny("Allow location", rationale = true)
        rule.onNodeWithText("Location denied").assertExists()
        rule.onNodeWithText("Continue without location").assertExists()

        deny("Try again", rationale = false)
        rule.onNodeWithText("Location blocked").assertExists()
        // In the blocked state the only way forward is the app details settings screen, checked
        // through the next started activity's action.
        click("Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(rule.activity.application).nextStartedActivity.action)
    }
}
