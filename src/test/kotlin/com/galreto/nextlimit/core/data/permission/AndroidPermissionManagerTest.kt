/*
 * Checks how AndroidPermissionManager maps the location permission grants and two boolean flags
 * onto a LocationPermissionStatus. Robolectric grants and denies the permissions between calls,
 * and each call is checked against the expected status.
 */
package com.galreto.nextlimit.core.data.permission

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AndroidPermissionManagerTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val manager = AndroidPermissionManager(application)

    @Test
    fun readsGrantsThenRequestHistory() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A coarse grant without fine reads as APPROXIMATE, and it is not precise permission.
        assertEquals(LocationPermissionStatus.APPROXIMATE, manager.getLocationPermissionStatus(true, false))
        assertFalse(manager.hasPreciseLocationPermission())

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Once fine is granted, the result is PRECISE with the same flags.
        assertEquals(LocationPermissionStatus.PRECISE, manager.getLocationPermissionStatus(true, false))

        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With nothing granted, only the two flags decide: false,false gives NOT_REQUESTED,
        // true,true gives DENIED and true,false gives PERMANENTLY_DENIED.
        assertEquals(LocationPermissionStatus.NOT_REQUESTED, manager.getLocationPermissionStatus(false, false))
        assertEquals(LocationPermissionStatus.DENIED, manager.getLocationPermissionStatus(true, true))
        assertEquals(LocationPermissionStatus.PERMANENTLY_DENIED, manager.getLocationPermissionStatus(true, false))
    }
}
