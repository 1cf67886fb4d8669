/*
 * Drives the whole app under Robolectric through its Compose UI. Each test launches MainActivity
 * with location already granted, waits for the first text, and presses visible labels to move
 * through onboarding, the dashboard and the other screens. The tests check four things: that
 * onboarding state survives a relaunch, that the notification request guards the driving service,
 * that each entry leads to its navigation route, and that the view model's auto-open value follows
 * the preference. A stub server runs for the whole class because the offline maps screen loads its
 * catalog from it.
 */
package com.galreto.nextlimit

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.service.driving.DrivingForegroundService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NextLimitAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Shadow of the application, shared by every test, used both to grant permissions and to read
     * which services were started.
     */
    private val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    /**
     * Location permissions are granted before the launch so the app does not stop at a location
     * prompt; the wait returns once any text is on screen and fails after 10 seconds.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return ActivityScenario.launch(MainActivity::class.java).also {
            rule.waitUntil(10_000) { rule.screenText().isNotEmpty() }
        }
    }

    /**
     * Presses each label in this exact order, one after another; Start is the last press, after
     * which the dashboard is expected.
     */
    private fun finishOnboarding() =
        listOf("English", "Confirm", "Continue", "Continue", "Continue", "Continue", "Continue", "Start").forEach(rule::press)

    @Test
    fun startsIntoOnboardingOnFirstRunAndIntoTheDashboardOnceItIsCompleted() {
        launch().use {
            assertTrue("Confirm" in rule.screenText())
            finishOnboarding()
            assertTrue("Start driving" in rule.screenText())
        }
        // A second, fresh activity skips onboarding, so the completed onboarding must be kept
        // outside the activity instance.
        launch().use { assertTrue("Start driving" in rule.screenText()) }
    }

    @Test
    fun startingASessionAsksForNotificationsAndStartsTheServiceOnceGranted() {
        val scenario = launch()
        finishOnboarding()
        // Forgets services started during launch and onboarding, so the assertions below see only
        // what pressing Start driving causes.
        app.clearStartedServices()
        rule.press("Start driving")
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Nothing may start while the notification request is still pending.
            assertNull(app.nextStartedService)
            app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // Delivers the grant result by hand with the same request code and permissions, as the
            // system would after its dialog.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertEquals(DrivingForegroundService::class.java.name, app.nextStartedService.component?.className)
    }

    @Test
    fun eachDestinationOpensFromItsEntry() {
        val scenario = launch()
        lateinit var navController: NavHostController
        scenario.onActivity {
            // Replaces the activity's content with an app built on a captured controller and no-op
            // actions, so the test can read the current route after each step.
            it.setContent { NextLimitApp(NextLimitAppActions({}, {}), navController = rememberNavController().also { nav -> navController = nav }) }
        }
        finishOnboarding()
        assertEquals(NextLimitDestination.DASHBOARD.route, navController.currentDestination?.route)
        // Back goes through the activity's dispatcher, the same path the system back button takes.
        fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Each pair is a label to press, or null to go back, followed by the route expected
        // afterwards, or null to skip the check. For example, after Credits the first back is left
        // unchecked and the second must land on SETTINGS. Manage offline maps is pressed twice:
        // the first press opens LANGUAGE_AND_MAPS and the second opens OFFLINE_MAPS from there.
        listOf(
            "Settings" to NextLimitDestination.SETTINGS, "About NextLimit" to NextLimitDestination.ABOUT,
            "Credits" to NextLimitDestination.CREDITS, null to null, null to NextLimitDestination.SETTINGS,
            "Manage offline maps" to NextLimitDestination.LANGUAGE_AND_MAPS, "Manage offline maps" to NextLimitDestination.OFFLINE_MAPS,
            null to null, null to NextLimitDestination.SETTINGS, "Open diagnostics" to NextLimitDestination.DIAGNOSTICS,
            "Drive simulator" to NextLimitDestination.DRIVE_SIMULATOR, null to NextLimitDestination.DIAGNOSTICS,
            "GPS replay" to NextLimitDestination.GPS_REPLAY,
        ).forEach { (label, destination) ->
            if (label == null) back() else rule.press(label)
            rule.waitForIdle()
            // The label doubles as the assertion message, so a failure names the step; on a back
            // step the message is null.
            if (destination != null) assertEquals(label, destination.route, navController.currentDestination?.route)
        }
    }

    @Test
    fun drivingScreenOpensByItselfOnlyWhenTheSettingIsOn() = runBlocking {
        // A real session repository whose state the test sets directly, next to a preference flow
        // the test changes by hand.
        val sessions = DefaultDriveSessionRepository()
        val preferences = MutableStateFlow(UserPreferences(autoOpenDrivingScreen = false))
        val viewModel = NextLimitAppViewModel(
            object : UserPreferencesRepository {
                override val preferences = preferences
                override suspend fun update(transform: (UserPreferences) -> UserPreferences) = Unit
            },
            sessions,
        )
        sessions.transitionTo(DriveSessionState.STARTING)
        // Idling the main looper lets the view model's collectors handle the new session state
        // before the value is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The session is starting but the setting is off, so the view model must not ask to open
        // the driving screen.
        assertFalse(viewModel.shouldAutoOpenDrivingScreen.value)
        preferences.value = UserPreferences(autoOpenDrivingScreen = true)
        shadowOf(Looper.getMainLooper()).idle()
        // The session state is unchanged and only the setting turned on, which alone must flip the
        // value.
        assertTrue(viewModel.shouldAutoOpenDrivingScreen.value)
    }

    companion object {
        /** The offline maps screen reads its catalog from the stub server. */
        @BeforeClass
        @JvmStatic
        fun startStubServer() = AppStart.startStubServer()

        @AfterClass
        @JvmStatic
        fun stopStubServer() = AppStart.stopStubServer()
    }
}
