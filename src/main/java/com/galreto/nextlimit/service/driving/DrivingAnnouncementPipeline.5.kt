package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementDecision
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementDecision
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementDecision
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementDecision
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementDecision
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class DrivingAnnouncementPipeline @Inject constructor(
    private val announcementEngine: SpeedAnnouncementEngine,
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val overspeedAnnouncementEngine: OverspeedAnnouncementEngine,
    private val safetyZoneAnnouncementEngine: SafetyZoneAnnouncementEngine,
    private val releaseAnnouncementEngine: ReleaseAnnouncementEngine,
) {
    /**
     * Decides which announcement, if any, to schedule for [snapshot].
     *
     * A current posted limit is announced first, with any speed-limit change prediction queued to
     * follow it. Otherwise the first due of a speed-limit change prediction, a safety zone, an
     * overspeed alert and a release is played; when none is due, a promotion is scheduled. Nothing
     * is scheduled without decision input, and without motion only the current limit is considered.
     */
    private suspend fun scheduleNextAnnouncement(snapshot: SpeedLimitSnapshot) {
        // Without decision input nothing is scheduled, not even the current limit.
        val input = captureDecisionInput() ?: return

        // Mapped once so every engine below decides against the same preferences.
        val preferences = input.preferences.toAnnouncementPreferences()

        val currentLimitDecision =
            currentSpeedLimitAnnouncementEngine.decide(snapshot, preferences, input.now)
        // Only an Announce decision takes this path; any other current-limit decision falls
        // through to the motion-based checks below.
        if (currentLimitDecision is CurrentSpeedLimitAnnouncementDecision.Announce) {
            // A speed-limit change prediction, if the vehicle is moving, is queued to play after the
            // current limit.
            val prediction = input.motion?.let { announcementEngine.decide(it, snapshot, preferences, input.now) }
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.CurrentSpeedLimit(currentLimitDecision.claimId),
                announcement = currentLimitDecision.announcement,
                following = prediction?.toQueuedPlayback(input),
            )
            return
        }

        // No current limit to anchor on right now — the geometry prediction is the only speed-limit
        // news available, so it still gets priority over the safety-zone and alert engines below.
        val motion = input.motion ?: return
        val prediction = announcementEngine.decide(motion, snapshot, preferences, input.now)
        if (prediction is AnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.SpeedLimitChange(prediction.identity),
                announcement = prediction.announcement,
            )
            return
        }

        // Safety zones, overspeed and release are reached only with motion present, because the
        // return above stops the call when motion is null, even though the safety-zone and release
        // engines take no motion.
        val safetyZone = safetyZoneAnnouncementEngine.decide(snapshot, preferences, input.now)
        if (safetyZone is SafetyZoneAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.SafetyZone(safetyZone.zoneId),
                announcement = safetyZone.announcement,
            )
            return
        }

        val overspeed = overspeedAnnouncementEngine.decide(motion, snapshot, preferences, input.now)
        if (overspeed is OverspeedAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.Overspeed(overspeed.claimId),
                announcement = overspeed.announcement,
            )
            return
        }

        // Unlike the other engines, this one takes the raw speech language rather than the mapped
        // announcement preferences.
        val release = releaseAnnouncementEngine.decide(snapshot, input.preferences.speechLanguage, input.now)
        if (release is ReleaseAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.Release(release.identity),
                announcement = release.announcement,
            )
            return
        }

        // Reached only when motion is present and every engine above declined; each earlier branch
        // returns, so at most one playback is scheduled per call.
        schedulePromotion(input, motion, snapshot)
    }
}
