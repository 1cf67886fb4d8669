/*
 * Receives, for every processed location, the match result and the horizon, which is null when
 * matching failed.
 */
package com.galreto.nextlimit.provider.osm.debug

import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.horizon.HorizonResult
import com.galreto.nextlimit.provider.osm.matching.MapMatchResult

/**
 * Receives each step of the speed-limit pipeline, for debugging.
 */
interface SpeedLimitDebugLogger {
    fun log(location: VehicleLocation, match: MapMatchResult, horizon: HorizonResult?)
}
