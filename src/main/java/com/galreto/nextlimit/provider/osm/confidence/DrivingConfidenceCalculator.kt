/*
 * Scores a current or upcoming limit as the lowest of the confidences it depends on; an unknown
 * limit returns NONE before anything is compared. E.g. match 0.9, source 0.6 and path 0.8 give 0.6
 * for a change ahead.
 */
package com.galreto.nextlimit.provider.osm.confidence

import com.galreto.nextlimit.core.model.MatchedRoadSegment
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.provider.osm.horizon.minimumConfidence
import javax.inject.Inject

/**
 * A limit is only as trustworthy as the weakest of the map match, the limit's own source and, for
 * a limit ahead, the path leading to it. An unknown limit has no confidence.
 */
class DrivingConfidenceCalculator @Inject constructor() {
    fun current(match: MatchedRoadSegment, speedLimit: SpeedLimitInfo): ProviderConfidence =
        if (speedLimit.value == null) ProviderConfidence.NONE
        else minimumConfidence(match.confidence, speedLimit.confidence)

    /**
     * Unlike current(), this also takes the path confidence to the change as a third input.
     */
    fun upcoming(
        match: MatchedRoadSegment,
        plannedSpeed: SpeedLimitInfo,
        pathConfidence: ProviderConfidence,
    ): ProviderConfidence =
        if (plannedSpeed.value == null) ProviderConfidence.NONE
        else minimumConfidence(match.confidence, plannedSpeed.confidence, pathConfidence)
}
