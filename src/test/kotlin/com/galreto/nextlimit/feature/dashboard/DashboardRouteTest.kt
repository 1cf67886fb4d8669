/*
 * Drives the dashboard route against a real in-memory session repository and fake permission,
 * preference, car-connection and session-UI sources. It checks the idle state and that a start
 * click is forwarded. It then checks that moving the repository to ACTIVE brings up the stop
 * control, and that an error pushed through the session UI flow is shown. The fakes always report
 * precise location and a disconnected car, so only the session state and the error change during
 * the test. The test keeps the repository and the sessionUi flow, which it also hands to the view
 * model, and uses them to change what the composed screen shows.
 */
package com.galreto.nextlimit.feature.dashboard

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import com.galreto.nextlimit.R
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.domain.CarConnectionMonitor
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import com.galreto.nextlimit.core.model.UserPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardRouteTest {
    /**
     * Order 0 makes this rule the outer one, so whatever it sets up is in place before the compose
     * rule at order 1 starts its activity.
     */
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()

    @get:Rule(order = 1) val rule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun showsSessionStateStartsAndOffersStopWhileRunning() {
        val sessions = DefaultDriveSessionRepository()
        val sessionUi = MutableStateFlow(DrivingSessionUiState())
        // The view model gets the same sessions repository and sessionUi flow that the test
        // mutates later, so those mutations are the only way the screen's input changes after
        // setContent.
        val viewModel = DashboardViewModel(
            sessions,
            object : PermissionManager {
                override fun getLocationPermissionStatus(hasRequestedBefore: Boolean, shouldShowRationale: Boolean) =
                    LocationPermissionStatus.PRECISE
                override fun hasPreciseLocationPermission() = true
            },
            object : UserPreferencesRepository {
                override val preferences = MutableStateFlow(UserPreferences())
                override suspend fun update(transform: (UserPreferences) -> UserPreferences) = Unit
            },
            object : CarConnectionMonitor {
                override val connectionState = flowOf(CarConnectionState.DISCONNECTED)
            },
            object : DrivingSessionUiStateSource {
                override val uiState = sessionUi
            },
        )
        // Counts calls to the first DashboardActions callback, which the start button triggers;
        // the later assertion of exactly 1 shows a single click is forwarded once and not repeated
        // by recomposition.
        var starts = 0
        rule.setContent {
            DashboardRoute(
                actions = DashboardActions({ starts++ }, {}, {}, {}),
                notificationPermissionDenied = false,
                onOpenNotificationSettings = {},
                viewModel = viewModel,
            )
        }

        // Strings are read from resources rather than written out, so the test matches whatever
        // locale Robolectric resolves.
        rule.onNodeWithText(context.getString(R.string.dashboard_session_idle)).assertExists()
        rule.onNodeWithText(context.getString(R.string.dashboard_start)).performClick()
        assertEquals(1, starts)

        // transitionTo suspends, so runBlocking makes both transitions finish before the screen is
        // queried; the state goes idle, STARTING, ACTIVE in that order.
        runBlocking {
            sessions.transitionTo(DriveSessionState.STARTING)
            sessions.transitionTo(DriveSessionState.ACTIVE)
        }
        rule.onNodeWithText(context.getString(R.string.dashboard_session_active)).assertExists()
        rule.onNodeWithText(context.getString(R.string.dashboard_stop)).assertExists()

        // Assigning value replaces the whole session UI state; the error's message text is what
        // the screen formats into the dashboard_last_error string.
        sessionUi.value = DrivingSessionUiState(lastError = DomainError.Unexpected("location_provider_unavailable"), lastErrorSequence = 1)
        // The expected text is built with the same format resource and argument, so the assertion
        // holds for any wording of that resource.
        rule.onNodeWithText(context.getString(R.string.dashboard_last_error, "location_provider_unavailable")).assertExists()
    }
}
