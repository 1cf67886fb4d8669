/*
 * Plays the urban scenario to its end on a test dispatcher and checks the outcome. The overlay
 * must have recorded a skip decision and a single speech event, and the recording speech engine
 * must have received exactly that announcement. The voice status must end as success. The final
 * state snapshot is then rendered to check that the screen shows the decision and the spoken text.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulationRunner
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorDebugModule
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel
import com.galreto.nextlimit.feature.settings.simulator.SimulationDecisionKind
import com.galreto.nextlimit.feature.settings.simulator.SimulationScenarioId
import java.time.Instant
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DriveSimulatorTest {
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test
    fun urbanScenarioPlaysToItsEndAndSpeaksTheDropOnce() {
        // A StandardTestDispatcher queues coroutines until the scheduler is advanced, so play only
        // schedules work and advanceUntilIdle runs the whole scenario in virtual time.
        val dispatcher = StandardTestDispatcher()
        val speech = RecordingSpeechEngine()
        val viewModel = DriveSimulatorViewModel(
            DriveSimulationRunner(DriveSimulatorDebugModule.provideSimulatorAnnouncementEngine()),
            TestDispatchers(dispatcher),
            SettingsVoiceTestRunner(speech, GrantingAudioFocus(), DefaultDriveSessionRepository(), InMemoryPreferences()) {
                // A fixed clock for the voice test runner, so nothing it records depends on wall
                // time.
                Instant.EPOCH
            },
        )
        viewModel.selectScenario(SimulationScenarioId.URBAN_50_TO_30)
        viewModel.play()
        dispatcher.scheduler.advanceUntilIdle()

        val state = viewModel.uiState.value
        // Elapsed equal to duration shows the playback reached the end instead of stopping early.
        assertEquals(state.durationMs, state.elapsedMs)
        assertEquals(SimulationDecisionKind.SKIP, state.overlay.lastDecision?.kind)
        // Exactly one speech event, at 3000 ms elapsed, is the single spoken drop that the test
        // name refers to.
        assertEquals(listOf(3_000L), state.overlay.speechEvents.map { it.elapsedMs })
        // The engine received only the last spoken announcement, so the overlay and the real
        // speech path agree.
        assertEquals(listOf(state.overlay.lastSpokenAnnouncement), speech.spoken)
        assertEquals(VoiceTestStatus.SUCCESS, state.voiceStatus)

        // The screen gets the finished state as a fixed value with six no-op callbacks, so it does
        // not change while being queried.
        rule.setContent { DriveSimulatorScreen(state, {}, {}, {}, {}, {}, {}) }
        // The SKIP label sits further down the scrolling container; performScrollToNode also fails
        // if no such node exists.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("SKIP"))
        rule.onNodeWithText(state.overlay.lastSpokenAnnouncement!!).assertExists()
    }
}
