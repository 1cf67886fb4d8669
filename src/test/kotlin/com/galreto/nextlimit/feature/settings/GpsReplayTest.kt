/*
 * Plays the built-in trip through the GPS replay screen on a test dispatcher. A coroutine launched
 * by the start-session callback hands each replayed fix to the road provider and keeps every state
 * it returns. The assertions then check the first and last limits, the announced next change, and
 * that the vehicle moved north. They also check the completed status on screen.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GpsReplayTest {
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test
    fun builtInTripMovesTheVehicleAlongAndProducesLimits() {
        val dispatcher = StandardTestDispatcher()
        // The road's clock reads the scheduler's virtual time, so fix timestamps advance exactly
        // as the replay is scheduled.
        val road = BuiltInTripRoad(dispatcher, Clock { Instant.ofEpochMilli(dispatcher.scheduler.currentTime) })
        // An idle session whose state never changes; the replay is started through the route's
        // callback instead.
        val session = object : DrivingSessionUiStateSource {
            override val uiState = MutableStateFlow(DrivingSessionUiState())
        }
        val viewModel = GpsReplayViewModel(
            road.replay, InstalledMapManager("gf-cayenne"), session, RecordingSpeechEngine(), GrantingAudioFocus(),
            DefaultDriveSessionRepository(), InMemoryPreferences(), Clock { Instant.EPOCH },
        )
        // Holds every non-null state the provider returns, in replay order, so first and last are
        // the start and end of the trip.
        val states = mutableListOf<DrivingAssistState>()
        // The started session feeds the replayed fixes to the provider, as the driving service does.
        val startSession = {
            CoroutineScope(dispatcher).launch { road.replay.locations.collect { road.provider.onLocation(it)?.let(states::add) } }
            Unit
        }
        // The route calls onStartSession when playback begins, which launches the collector on the
        // same test dispatcher.
        rule.setContent { GpsReplayRoute(onBack = {}, onStartSession = startSession, onStopSession = {}, onOpenOfflineMaps = {}, viewModel = viewModel) }

        // The button may be below the visible area of the scrolling screen, so it is scrolled to
        // before the click.
        rule.onNodeWithText("Play the built-in trip").performScrollTo().performClick()
        // Runs the replay and the collector to completion in virtual time; waitForIdle then lets
        // compose show the final status.
        dispatcher.scheduler.advanceUntilIdle()
        rule.waitForIdle()

        // At the start the current limit is 80 with a next change to 50; by the last fix the
        // vehicle is on the 50 part.
        assertEquals(SpeedLimit(80), states.first().currentSpeedLimit.value)
        assertEquals(SpeedLimit(50), states.first().nextChange?.speedLimit?.value)
        assertEquals(SpeedLimit(50), states.last().currentSpeedLimit.value)
        // A larger latitude at the end shows the replay moved the vehicle northward along the
        // road.
        assertTrue(states.last().vehiclePosition!!.latitude > states.first().vehiclePosition!!.latitude)
        rule.onNodeWithText("Status: COMPLETED").assertExists()
    }
}
