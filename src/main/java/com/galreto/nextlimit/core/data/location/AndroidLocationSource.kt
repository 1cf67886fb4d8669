/*
 * Turns the platform GPS provider into three streams: rated fixes, the latest quality and
 * failures. start registers one listener on the main looper and stop removes it; both run on the
 * main dispatcher, so the registered flag is only touched there. Each fix is converted, rated
 * against the clock, written to quality and then emitted.
 */
package com.galreto.nextlimit.core.data.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.LocationQualityEvaluator
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.domain.LocationSourceException
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Minimum time between GPS updates requested from the platform.
 */
private const val MINIMUM_UPDATE_INTERVAL_MILLIS = 1_000L
/**
 * A zero distance means updates are paced only by time, not by movement.
 */
private const val MINIMUM_UPDATE_DISTANCE_METERS = 0f
/**
 * Extra buffer slots for the location and failure flows. Past this limit the oldest unread item is
 * dropped, so emitters never block.
 */
private const val LOCATION_BUFFER = 16

/**
 * Live GPS fixes from Android's LocationManager, rated by LocationQualityEvaluator. start throws
 * LocationSourceException when the GPS provider is missing or the permission is not granted; a
 * GPS switched off while running is reported on failures.
 */
class AndroidLocationSource @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val clock: Clock,
    private val dispatchers: DispatcherProvider,
) : LocationSource {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val evaluator = LocationQualityEvaluator()
    /**
     * There is no replay, so a fix emitted while no one collects is lost. tryEmit always succeeds
     * because overflow drops the oldest item.
     */
    private val mutableLocations = MutableSharedFlow<VehicleLocation>(
        extraBufferCapacity = LOCATION_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val mutableQuality = MutableStateFlow(LocationQuality.UNAVAILABLE)
    private val mutableFailures = MutableSharedFlow<DomainError>(
        extraBufferCapacity = LOCATION_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * True while the listener is registered, which makes start and stop idempotent.
     */
    private var registered = false

    override val locations: Flow<VehicleLocation> = mutableLocations.asSharedFlow()
    override val quality: StateFlow<LocationQuality> = mutableQuality.asStateFlow()
    override val failures: Flow<DomainError> = mutableFailures.asSharedFlow()

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val vehicleLocation = location.toVehicleLocation()
            // Quality is set before the fix is emitted, so a collector reacting to the fix already
            // sees its rating in quality.
            mutableQuality.value = vehicleLocation.quality
            mutableLocations.tryEmit(vehicleLocation)
        }

        // Quality stays UNAVAILABLE after this until a new fix arrives, because re-enabling the
        // provider does nothing.
        override fun onProviderDisabled(provider: String) {
            mutableQuality.value = LocationQuality.UNAVAILABLE
            mutableFailures.tryEmit(DomainError.Unexpected("location_provider_disabled"))
        }

        override fun onProviderEnabled(provider: String) = Unit
    }

    override suspend fun start() {
        withContext(dispatchers.main) {
            if (registered) return@withContext
            // Checked first, so a device without GPS gets a specific error rather than a failing
            // request.
            if (LocationManager.GPS_PROVIDER !in locationManager.allProviders) {
                throw LocationSourceException(DomainError.Unexpected("location_provider_unavailable"))
            }
            try {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MINIMUM_UPDATE_INTERVAL_MILLIS,
                    MINIMUM_UPDATE_DISTANCE_METERS,
                    listener,
                    Looper.getMainLooper(),
                )
            } catch (denied: SecurityException) {
                // The flag stays false on this path, so a later start tries to register again.
                throw LocationSourceException(DomainError.Unexpected("location_permission_denied"))
            }
            registered = true
        }
    }

    override suspend fun stop() {
        withContext(dispatchers.main) {
            if (!registered) return@withContext
            locationManager.removeUpdates(listener)
            registered = false
            // Reset so that quality does not keep showing the last rating once updates stop. No
            // failure is emitted.
            mutableQuality.value = LocationQuality.UNAVAILABLE
        }
    }

    private fun Location.toVehicleLocation(): VehicleLocation {
        val unrated = VehicleLocation(
            latitude = latitude,
            longitude = longitude,
            speedMetersPerSecond = if (hasSpeed()) speed.toDouble() else null,
            // A fix without accuracy cannot be rated, so it reads as UNAVAILABLE.
            accuracyMeters = if (hasAccuracy()) accuracy.toDouble() else Double.NaN,
            bearingDegrees = if (hasBearing()) bearing.toDouble() else null,
            timestamp = Instant.ofEpochMilli(time),
            quality = LocationQuality.UNAVAILABLE,
        )
        // The evaluator rates a whole location, so the location is first built with a placeholder
        // quality and then copied with the rating for the current clock time.
        return unrated.copy(quality = evaluator.evaluate(unrated, clock.now()))
    }
}
