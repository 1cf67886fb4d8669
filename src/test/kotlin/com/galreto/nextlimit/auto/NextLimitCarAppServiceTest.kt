/*
 * Checks what the Android Auto screen shows for a running session. The service is created with a
 * fixed UI state source, a test car session is started from it, and the template of the top screen
 * is read back. The test then compares that template's rows and its action with the expected text.
 */
package com.galreto.nextlimit.auto

import android.content.Intent
import androidx.car.app.model.PaneTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.SpeedLimit
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class NextLimitCarAppServiceTest {
    @Test
    fun carScreenShowsTheLimitsOfARunningSession() {
        val service = Robolectric.setupService(NextLimitCarAppService::class.java)
        // Set before onCreateSession, so the session reads this fixed state instead of a live
        // source.
        service.sessionUiStateSource = object : DrivingSessionUiStateSource {
            override val uiState = MutableStateFlow(
                DrivingSessionUiState(
                    sessionState = DriveSessionState.ACTIVE,
                    currentLimit = SpeedLimit(50),
                    nextLimit = SpeedLimit(30),
                    distanceToNextLimit = 400.0,
                ),
            )
        }
        val carContext = TestCarContext.createCarContext(ApplicationProvider.getApplicationContext())
        // Moving the session to STARTED creates its first screen and pushes it onto the test
        // screen manager.
        SessionController(service.onCreateSession(), carContext, Intent()).moveToState(Lifecycle.State.STARTED)

        // The top screen must render a PaneTemplate whose rows come from the UI state: limit 50
        // becomes "50 km/h", and next limit 30 at 400.0 m becomes "30 km/h in 400 m".
        val pane = (carContext.getCarService(TestScreenManager::class.java).top.onGetTemplate() as PaneTemplate).pane
        assertEquals(
            listOf("Current limit" to "50 km/h", "Next limit" to "30 km/h in 400 m"),
            pane.rows.map { it.title!!.toCharSequence().toString() to it.texts.single().toCharSequence().toString() },
        )
        // An ACTIVE session offers exactly one action, labelled Stop.
        assertEquals("Stop", pane.actions.single().title!!.toCharSequence().toString())
    }
}
