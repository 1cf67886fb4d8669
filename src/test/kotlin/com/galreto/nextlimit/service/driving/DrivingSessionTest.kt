/*
 * Drives whole sessions through DrivingHarness and compares the spoken texts with
 * AnnouncementTextFormatter's French output. It covers a limit change announced once at the lead
 * distance, an overspeed announced once, silence while muted, and the notification's limits. It
 * also checks that stop ends both the session and the service. Because the application is
 * DrivingTestApplication, the service Robolectric builds receives this harness's objects. The
 * harness is attached while the test instance is constructed, before any service exists.
 */
package com.galreto.nextlimit.service.driving

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.domain.AnnouncementTextFormatter
import com.galreto.nextlimit.core.model.AnnouncementPolicy
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeedLimit
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = DrivingTestApplication::class)
class DrivingSessionTest {
    private val app: DrivingTestApplication = ApplicationProvider.getApplicationContext()
    private val harness = DrivingHarness(app).also { app.harness = it }
    private val text = AnnouncementTextFormatter()

    @After
    fun tearDown() {
        // Stops the session off the main thread after each test. A failing stop fails the test.
        harness.await { harness.coordinator.stop() }
    }

    @Test
    fun driveTowardLimitChangeSpeaksItOnceAtTheLeadDistance() {
        harness.start()
        // 25.0 m/s is the 90 km/h the steps drive at.
        val lead = AnnouncementPolicy().targetLeadDistanceMeters(25.0, SpeedLimit(90), SpeedLimit(50))
        var distance = 600.0
        // The loop runs from 600 m down to 0 in 25 fixes, one second apart. At 25 m/s the car
        // covers 25 m each second.
        while (distance >= 0.0) {
            harness.step(kmh = 90, current = 90, next = 50, distanceMeters = distance)
            distance -= 25.0
        }
        val change = text.format(SpeedLimit(50), lead, SpeechStyle.NORMAL, SpeechLanguage.FRENCH).text
        // Exactly two texts are expected: the current 90 limit once, then the change once. A
        // repeat while the distance keeps shrinking would add entries.
        assertEquals(listOf(text.formatCurrent(SpeedLimit(90), SpeechLanguage.FRENCH), change), harness.spoken)
    }

    @Test
    fun overspeedIsAnnouncedOnceWhileItLasts() {
        harness.start()
        repeat(8) { harness.step(kmh = 75, current = 50) }
        // Counts only the overspeed text, so other announcements such as the current limit do not
        // affect it.
        assertEquals(1, harness.spoken.count { it == text.formatOverspeed(SpeedLimit(50), SpeechLanguage.FRENCH) })
    }

    @Test
    fun muteSilencesAnnouncementsUntilItExpires() {
        harness.start()
        harness.await { harness.coordinator.mute(Duration.ofSeconds(30)) }
        repeat(5) { harness.step(kmh = 75, current = 50) }
        assertEquals(emptyList<String>(), harness.spoken)
        // Five steps, then 30 s, then the next step's second put the clock 36 s after muting. The
        // new 30 limit driven at 30 should give only the current-limit text.
        harness.now = harness.now.plusSeconds(30)
        harness.step(kmh = 30, current = 30)
        assertEquals(listOf(text.formatCurrent(SpeedLimit(30), SpeechLanguage.FRENCH)), harness.spoken)
    }

    @Test
    fun serviceShowsLimitsInItsNotificationAndStopEndsSessionAndService() {
        val service = Robolectric.buildService(DrivingForegroundService::class.java).create().startCommand(0, 1)
        // The service starts the session here instead of harness.start, so the test answers the
        // speech initialization itself and waits for ACTIVE.
        harness.initializeSpeech()
        harness.waitUntil { harness.repository.sessionState.value == DriveSessionState.ACTIVE }
        harness.step(kmh = 90, current = 90, next = 50, distanceMeters = 800.0)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(notifications).getNotification(DrivingNotificationManager.NOTIFICATION_ID)
        assertEquals("Limit: 90 km/h · Next: 50 km/h", shown.extras.getString(NotificationCompat.EXTRA_TEXT))

        // The stop action arrives as a second start command, with startId 2.
        service.withIntent(Intent(app, DrivingForegroundService::class.java).setAction(DrivingForegroundService.ACTION_STOP))
            .startCommand(0, 2)
        // Waits for the service to stop itself before checking IDLE and that the runtime store no
        // longer records a requested session.
        harness.waitUntil { shadowOf(service.get()).isStoppedBySelf }
        assertEquals(DriveSessionState.IDLE, harness.repository.sessionState.value)
        assertTrue(!harness.await { harness.runtimeStore.state.first() }.sessionRequested)
    }
}
