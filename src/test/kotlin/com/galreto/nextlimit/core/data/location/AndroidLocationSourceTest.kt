/*
 * Feeds one simulated GPS reading through the platform LocationManager into AndroidLocationSource.
 * It then checks the VehicleLocation that the source emits and the location quality it reports.
 */
package com.galreto.nextlimit.core.data.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.model.LocationQuality
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AndroidLocationSourceTest {
    @Test
    fun gpsFixBecomesARatedVehicleLocation() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Fine location is granted before start, since the source asks the platform for GPS
        // updates when it starts.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fixTime = Instant.parse("2026-03-01T08:00:00Z")
        // The clock always answers one second after the reading's time, so the sample is one
        // second old when it is rated; unconfined dispatchers run the source's work inline.
        val source = AndroidLocationSource(context, Clock { fixTime.plusSeconds(1) }, TestDispatchers(Dispatchers.Unconfined))
        source.start()
        // The collector subscribes before the reading is simulated, so the first emission is this
        // reading.
        val first = async(Dispatchers.Unconfined) { source.locations.first() }
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.85
            longitude = 2.35
            speed = 13.9f
            // An accuracy of 4 m together with the one-second age is expected to rate as GOOD.
            accuracy = 4f
            bearing = 90f
            time = fixTime.toEpochMilli()
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(fix)
        // Robolectric delivers listener callbacks on the main looper; idling it runs them.
        shadowOf(Looper.getMainLooper()).idle()

        val location = first.await()
        assertEquals(48.85, location.latitude, 1e-9)
        // Speed stays in metres per second; the tolerance is needed because 13.9f widens to a
        // Double that is not exactly 13.9.
        assertEquals(13.9, location.speedMetersPerSecond!!, 1e-3)
        assertEquals(90.0, location.bearingDegrees!!, 1e-9)
        // The timestamp comes from the reading's own time, not from the clock.
        assertEquals(fixTime, location.timestamp)
        assertEquals(LocationQuality.GOOD, location.quality)
        // The source's quality state follows the latest location it emitted.
        assertEquals(LocationQuality.GOOD, source.quality.value)
    }
}
