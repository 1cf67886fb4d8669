/*
 * Exercises the driving screen in two ways: the stateless DrivingScreen rendered from a hand-made
 * DrivingUiState, and the full DrivingRoute wired to a DrivingViewModel. In the route, a real
 * community-reporting service writes into a recording repository. The showDrivingRoute helper
 * builds one fixed assist state, optionally carrying upcoming community reports. The tests then
 * click the report and confirmation buttons and read back what reached the repository. A fixed
 * report id and a fixed clock make each submitted report identical from run to run, and JUnit's
 * fresh instance per test method gives every test an empty repository.
 */
package com.galreto.nextlimit.feature.driving

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import com.galreto.nextlimit.core.domain.CommunityReportRepository
import com.galreto.nextlimit.core.domain.DefaultCommunityReportingService
import com.galreto.nextlimit.core.domain.DrivingAssistService
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.GeoCoordinate
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.UpcomingCommunityReport
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.core.model.VehicleLocation
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A phone-sized portrait window, so the whole driving column is on screen.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class DrivingScreenTest {
    /**
     * Order 0 makes the registration rule wrap the compose rule, so its setup happens before the
     * compose rule needs an activity.
     */
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()

    @get:Rule(order = 1) val rule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One fixed instant serves as the assist state's update time, the vehicle fix time and the
     * reporting service's clock, so no timestamp depends on when the test runs.
     */
    private val now = Instant.parse("2025-05-01T08:00:00Z")

    /** Keeps what the reporting service hands to the repository. */
    private class RecordingRepository : CommunityReportRepository {
        // Reports are appended in the order the service submits them; the report test compares
        // this list's types against a single expected entry.
        val submitted = mutableListOf<CommunityRoadReport>()
        val votes = mutableListOf<Pair<String, CommunityReportVote>>()
        // Returns the very report it received, after recording it, so the service sees a
        // successful submit.
        override suspend fun submit(report: CommunityRoadReport) = report.also { submitted += it }
        // Only the event id and the vote are kept; observedAt is dropped because the confirmation
        // test compares id-and-vote pairs alone.
        override suspend fun vote(eventId: String, vote: CommunityReportVote, observedAt: Instant) {
            votes += eventId to vote
        }
        // Returns a copy, so a caller holding the result does not see later submissions.
        override suspend fun pending() = submitted.toList()
    }

    /**
     * Shared by the helper and the assertions; because JUnit creates a new test instance per
     * method, each test starts with empty lists.
     */
    private val repository = RecordingRepository()

    /**
     * Calls setContent, which the compose rule allows once per test, so a test uses either this
     * helper or its own setContent, never both.
     */
    private fun showDrivingRoute(reports: List<UpcomingCommunityReport> = emptyList()) {
        // A stationary vehicle with an unknown limit and no upcoming limit changes; the reports
        // argument is the only part that differs between tests.
        val assistState = DrivingAssistState(
            vehicleSpeedKph = 0.0,
            currentSpeedLimit = SpeedLimitInfo.UNKNOWN,
            upcomingChanges = emptyList(),
            matchedRoad = null,
            roadName = null,
            confidence = ProviderConfidence.FULL,
            updatedAt = now,
            upcomingCommunityReports = reports,
            vehiclePosition = VehicleLocation(48.85, 2.35, 0.0, 5.0, null, now, LocationQuality.GOOD),
        )
        // The same service is given to both the view model and the reporting service, so both read
        // this single fixed state.
        val assistService = object : DrivingAssistService {
            override val state = MutableStateFlow<DrivingAssistState?>(assistState)
        }
        // The session source reports ACTIVE and the preferences are defaults whose update does
        // nothing, so neither affects the report or vote paths.
        val viewModel = DrivingViewModel(
            object : DrivingSessionUiStateSource {
                override val uiState = MutableStateFlow(DrivingSessionUiState(sessionState = DriveSessionState.ACTIVE))
            },
            assistService,
            DefaultCommunityReportingService(assistService, repository, idGenerator = { "report-1" }, clock = { now }),
            object : UserPreferencesRepository {
                override val preferences = MutableStateFlow(UserPreferences())
                override suspend fun update(transform: (UserPreferences) -> UserPreferences) = Unit
            },
        )
        // All navigation callbacks are no-ops because the tests only check reporting and
        // rendering.
        rule.setContent { DrivingRoute(onStopSession = {}, onStopped = {}, onDashboardClick = {}, viewModel = viewModel) }
    }

    @Test
    fun showsCurrentLimitSignAndNextChangeWithDistance() {
        rule.setContent {
            // Renders the stateless screen directly, so the values shown come only from this
            // DrivingUiState, with no view model involved.
            DrivingScreen(
                uiState = DrivingUiState(
                    sessionState = DriveSessionState.ACTIVE,
                    currentLimitKph = 90,
                    upcomingLimitKph = 70,
                    upcomingDistanceMeters = 340,
                ),
                onStopClick = {},
                onDashboardClick = {},
            )
        }

        // The current limit appears as the bare number; the upcoming limit of 70 and its distance
        // of 340 are checked only through the content description built from
        // driving_upcoming_accessibility with those two arguments.
        rule.onNodeWithText("90").assertExists()
        rule.onNodeWithContentDescription(context.getString(R.string.driving_upcoming_accessibility, 70, 340))
            .assertExists()
    }

    @Test
    fun reportDialogSubmitsChosenTypeIntoRepository() {
        showDrivingRoute()

        // Opening the report menu and choosing road works is enough to submit; there is no extra
        // confirmation step before the repository call.
        rule.onNodeWithText(context.getString(R.string.driving_report)).performClick()
        rule.onNodeWithText(context.getString(R.string.driving_report_road_works)).performClick()
        // Lets the submit coroutine and the resulting recomposition finish before the repository
        // list and the saved message are read.
        rule.waitForIdle()

        assertEquals(listOf(CommunityReportType.ROAD_WORKS), repository.submitted.map { it.type })
        rule.onNodeWithText(context.getString(R.string.driving_report_saved)).assertExists()
    }

    @Test
    fun nearbyCommunityReportAsksForConfirmationAndRecordsTheAnswer() {
        // Only the id and type of this report matter to the assertions; the distance comes from
        // the UpcomingCommunityReport wrapper below.
        val report = CommunityRoadReport(
            id = "event-7",
            position = GeoCoordinate(48.86, 2.35),
            segmentId = "segment-1",
            direction = null,
            type = CommunityReportType.ROAD_WORKS,
            reportedSpeedLimit = null,
            detectedSpeedLimit = null,
            timestamp = now,
        )
        // The 300.0 metres given here is what the screen shows through driving_distance_meters
        // with the whole number 300.
        showDrivingRoute(listOf(UpcomingCommunityReport(report, 300.0, "segment-1", ProviderConfidence.FULL)))

        rule.onNodeWithText(context.getString(R.string.driving_distance_meters, 300)).assertExists()
        // The confirmation button uses the platform's yes label, so it is looked up in android.R
        // rather than the app's resources.
        rule.onNodeWithText(context.getString(android.R.string.yes)).performClick()
        rule.waitForIdle()

        // The vote reaches the repository as CONFIRM for the report's own id.
        assertEquals(listOf("event-7" to CommunityReportVote.CONFIRM), repository.votes)
        // After answering, the prompt with its distance label is gone, so the same report is not
        // asked about again while the state is unchanged.
        rule.onNodeWithText(context.getString(R.string.driving_distance_meters, 300)).assertDoesNotExist()
    }
}
