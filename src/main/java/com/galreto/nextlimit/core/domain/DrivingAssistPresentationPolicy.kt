/*
 * Filters a DrivingAssistState for display by one confidence threshold shared by every category,
 * and sorts the upcoming lists by distance so the nearest item comes first.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimitChangeInfo
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.UpcomingRoadWork
import com.galreto.nextlimit.core.model.UpcomingSafetyZone

/**
 * With the default threshold, a confidence of 0.69 is hidden and exactly 0.7 is shown, since the
 * comparison is inclusive.
 */
private const val DEFAULT_MINIMUM_PRESENTED_CONFIDENCE = 0.7

/**
 * Decides which parts of a driving-assist state are shown: only values whose confidence is known
 * and reaches [minimumConfidence]; upcoming items nearest first.
 */
class DrivingAssistPresentationPolicy(
    private val minimumConfidence: ProviderConfidence =
        ProviderConfidence(DEFAULT_MINIMUM_PRESENTED_CONFIDENCE),
) {
    fun current(state: DrivingAssistState): SpeedLimitInfo? =
        state.currentSpeedLimit.takeIf { it.value != null && it.confidence.isPresentable() }

    fun upcoming(state: DrivingAssistState): List<SpeedLimitChangeInfo> =
        state.upcomingChanges.filter { it.confidence.isPresentable() }.sortedBy { it.distanceMeters }

    fun roadWorks(state: DrivingAssistState): List<UpcomingRoadWork> =
        state.upcomingRoadWorks.filter { it.confidence.isPresentable() }.sortedBy { it.distanceMeters }

    fun safetyZones(state: DrivingAssistState): List<UpcomingSafetyZone> =
        state.upcomingSafetyZones.filter { it.confidence.isPresentable() }.sortedBy { it.distanceMeters }

    /**
     * Unknown confidence is rejected before any comparison with the threshold.
     */
    private fun ProviderConfidence.isPresentable(): Boolean = isKnown && this >= minimumConfidence
}
