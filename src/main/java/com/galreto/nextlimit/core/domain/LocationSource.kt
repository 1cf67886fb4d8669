/*
 * Defines a supplier of vehicle positions. It exposes position fixes, a current quality grade and
 * error reports as flows, together with suspending start and stop controls.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface LocationSource {
    val locations: Flow<VehicleLocation>

    /**
     * As a StateFlow, the quality always holds a current value, even before any fix has arrived.
     */
    val quality: StateFlow<LocationQuality>

    val failures: Flow<DomainError>

    suspend fun start()

    suspend fun stop()
}
