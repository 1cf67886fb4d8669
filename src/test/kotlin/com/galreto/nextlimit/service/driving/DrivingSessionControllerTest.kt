/*
 * Checks that DrivingSessionController refuses to start a session without precise location. With
 * no location permission it returns NOT_ALLOWED, and with only coarse location it returns
 * PRECISE_LOCATION_REQUIRED. Each refusal records its reason as the terminal store's latest error
 * and starts no service.
 */
package com.galreto.nextlimit.service.driving

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.permission.AndroidPermissionManager
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.model.DomainError
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DrivingSessionControllerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A clock fixed at the epoch keeps recorded events independent of real time.
     */
    private val terminalStore = DrivingSessionTerminalStore(Clock { Instant.EPOCH })
    private val controller =
        DrivingSessionController(app, AndroidPermissionManager(app), DefaultDriveSessionRepository(), terminalStore)

    @Test
    fun refusesToStartWithoutPreciseLocationAndRecordsWhy() {
        // Robolectric grants no permissions unless asked, so this first call sees none.
        assertEquals(DrivingSessionStartResult.NOT_ALLOWED, controller.startSession())
        assertEquals(DomainError.Unexpected("location_permission_missing"), terminalStore.event.value?.error)

        // Granting only coarse location moves the failure from a missing permission to missing
        // precision.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(DrivingSessionStartResult.PRECISE_LOCATION_REQUIRED, controller.startSession())
        assertEquals(DomainError.Unexpected("precise_location_required"), terminalStore.event.value?.error)
        assertNull(shadowOf(app).nextStartedService)
    }
}
