/*
 * Turns each vehicle location fix into a speed-limit snapshot through onLocation, and publishes
 * the provider's health as a StateFlow.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.VehicleLocation
import kotlinx.coroutines.flow.StateFlow

interface SpeedLimitProvider {
    val health: StateFlow<ProviderHealth>

    /** Matches one fix and returns the resulting snapshot, or null when none could be made. */
    suspend fun onLocation(location: VehicleLocation): SpeedLimitSnapshot?
}
