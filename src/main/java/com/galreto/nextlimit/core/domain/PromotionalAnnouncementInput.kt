/*
 * Snapshot of trip and device conditions that PromotionalAnnouncementPolicy.evaluate reads to
 * decide whether a promotional announcement may play now.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.TripPromotionState
import java.time.Instant

data class PromotionalAnnouncementInput(
    val tripActive: Boolean,
    val tripState: TripPromotionState,
    val now: Instant,
    val developerMessagesEnabled: Boolean,
    val ttsAvailable: Boolean,
    val higherPriorityAnnouncementPending: Boolean,
    val stableDriving: Boolean,
    val secondsToNextDrivingEvent: Long?,
)
