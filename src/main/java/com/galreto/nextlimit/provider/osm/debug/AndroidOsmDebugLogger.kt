/*
 * Writes one debug logcat line per processed location: the position, the match (segment, way and
 * confidence, or the reason it failed) and, when there is a horizon, the current limit and its
 * source, the first upcoming change and the stop reason. Nothing is built unless the tag is
 * loggable at DEBUG.
 */
package com.galreto.nextlimit.provider.osm.debug

import android.util.Log
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.horizon.HorizonResult
import com.galreto.nextlimit.provider.osm.matching.MapMatchResult
import javax.inject.Inject

private const val TAG = "NextLimitOsm"

/**
 * Writes the pipeline steps to logcat at debug level.
 */
class AndroidOsmDebugLogger @Inject constructor() : SpeedLimitDebugLogger {
    override fun log(location: VehicleLocation, match: MapMatchResult, horizon: HorizonResult?) {
        // Checking first avoids building these strings for every location while debug logging is
        // off.
        if (!Log.isLoggable(TAG, Log.DEBUG)) return
        val matchText = when (match) {
            is MapMatchResult.Matched ->
                "segment=${match.segment.segmentId} way=${match.segment.wayId} confidence=${match.match.confidence.value}"
            is MapMatchResult.Unmatched -> "unmatched=${match.reason}"
        }
        // The first change is shown as limit@distance with the distance cut to whole meters, e.g.
        // "80@412m".
        val horizonText = horizon?.let {
            "limit=${it.current.value?.kilometersPerHour} source=${it.current.source} " +
                "next=${it.upcoming.firstOrNull()?.let { change -> "${change.speedLimit.value?.kilometersPerHour}@${change.distanceMeters.toInt()}m" }} " +
                "stop=${it.stopReason}"
        } ?: "no horizon"
        Log.d(TAG, "${location.latitude},${location.longitude} $matchText $horizonText")
    }
}
