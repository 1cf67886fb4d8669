/*
 * Replays a scripted drive through the shared announcement engine and turns the outcome into
 * overlay state for the settings screen. evaluate() takes a playback time and feeds, in order,
 * every frame that time has reached and that was not fed yet. feed() builds a motion and, through
 * snapshot(), a speed-limit snapshot, asks the engine to decide, and records the decision. The
 * runner keeps a cursor over the frames, the last decision and spoken text, the time of the last
 * announcement and the speech events, and reset() clears all of these together with the engine.
 * The frames must be sorted by time, since the cursor only moves forward.
 */
package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.domain.AnnouncementDecision
import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.AnnouncementPreferences
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.RoadPosition
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitChange
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UserPreferences
import dagger.hilt.android.scopes.ViewModelScoped
import java.time.Instant
import javax.inject.Inject

/**
 * Divides km/h by this to get m/s, e.g. 90 km/h / 3.6 = 25 m/s, the unit VehicleMotion and the
 * lead-distance policy take.
 */
private const val KPH_PER_METER_PER_SECOND = 3.6

/** Matches the announcement engine's cooldown between two attempts. */
private const val ANNOUNCEMENT_COOLDOWN_MS = 3_000L

/**
 * Each frame's instant is its elapsed time past the epoch, e.g. a frame at 4500 ms becomes
 * Instant.EPOCH plus 4.5 s.
 */
private val SIMULATION_START: Instant = Instant.EPOCH

/**
 * Plays a scenario's frames through the real speed announcement engine. Each frame is one engine
 * update, fed once when playback passes it, so the decisions do not depend on playback speed; a
 * jump backwards or another scenario replays from the start.
 */
@ViewModelScoped
class DriveSimulationRunner @Inject constructor(
    private val announcementEngine: SpeedAnnouncementEngine,
) {
    /**
     * Built from a UserPreferences constructed with its defaults, so every run uses the same
     * policy, speech style and language.
     */
    private val preferences = UserPreferences().let {
        AnnouncementPreferences(it.announcementPolicy, it.speechStyle, it.speechLanguage)
    }
    /**
     * Id of the scenario that the fed state belongs to; null after reset(), so the next evaluate()
     * always starts over.
     */
    private var scenarioId: SimulationScenarioId? = null
    /**
     * Number of frames already given to the engine, which is also the index of the next frame to
     * feed.
     */
    private var fedFrames = 0
    private var lastDecision: SimulationDecisionUiState? = null
    private var lastSpokenAnnouncement: String? = null
    /**
     * Scenario time of the most recent Announce, from which the overlay's cooldown is derived.
     */
    private var lastAnnouncedAtMs: Long? = null
    /**
     * Grows by one per Announce; evaluate() hands out a copy, so callers never see later
     * additions.
     */
    private val speechEvents = mutableListOf<SimulationSpeechEvent>()

    /**
     * Resets the engine along with the runner's own fields, so the two never disagree about what
     * has been fed.
     */
    fun reset() {
        announcementEngine.reset()
        scenarioId = null
        fedFrames = 0
        lastDecision = null
        lastSpokenAnnouncement = null
        lastAnnouncedAtMs = null
        speechEvents.clear()
    }

    fun evaluate(scenario: DriveSimulationScenario, elapsedMs: Long): SimulationOverlayUiState {
        // Time of the latest fed frame, or null when nothing has been fed yet.
        val alreadyFed = scenario.frames.take(fedFrames).lastOrNull()?.elapsedMs
        // A different scenario, or a time before the last fed frame, starts over; e.g. with frames
        // at 0, 1000 and 2000 ms all fed, evaluate(…, 1500) resets and then refeeds the frames at
        // 0 and 1000.
        if (scenarioId != scenario.id || (alreadyFed != null && elapsedMs < alreadyFed)) {
            reset()
            scenarioId = scenario.id
        }
        // A large jump forward, say from 0 to 5000 ms, feeds every frame in between one at a time
        // and in order instead of skipping them.
        while (fedFrames < scenario.frames.size && scenario.frames[fedFrames].elapsedMs <= elapsedMs) {
            feed(scenario, scenario.frames[fedFrames])
            fedFrames++
        }
        // Before any frame is fed, when playback is earlier than the first frame, the first frame
        // is shown; an empty frame list makes first() throw.
        val frame = scenario.frames.take(fedFrames).lastOrNull() ?: scenario.frames.first()
        // The nearest change is the candidate, the same choice snapshot() and skipReason() make.
        val candidate = frame.upcomingChanges.minByOrNull(SimulationUpcomingChange::distanceMeters)
        // The cooldown counts down from the last announcement: announced at 10000 ms and evaluated
        // at 11200 ms gives 10000 + 3000 - 11200 = 1800 ms; it is 0 before any announcement and
        // once 3 s have passed.
        return SimulationOverlayUiState(
            simulatedSpeedKph = frame.vehicleSpeedKph,
            currentLimitKph = frame.currentLimitKph,
            upcomingChanges = frame.upcomingChanges,
            candidateLimitKph = candidate?.targetLimitKph,
            candidateDistanceMeters = candidate?.distanceMeters,
            triggerDistanceMeters = candidate?.let {
                // The lead distance is asked for at the speed in m/s, e.g. 72 km/h is passed as 20
                // m/s.
                preferences.policy.targetLeadDistanceMeters(
                    frame.vehicleSpeedKph / KPH_PER_METER_PER_SECOND,
                    frame.currentLimitKph?.let(::SpeedLimit),
                    it.targetLimitKph?.let(::SpeedLimit),
                )
            },
            lastDecision = lastDecision,
            lastSpokenAnnouncement = lastSpokenAnnouncement,
            speechEvents = speechEvents.toList(),
            cooldownRemainingMs = lastAnnouncedAtMs
                ?.let { it + ANNOUNCEMENT_COOLDOWN_MS - elapsedMs }
                ?.coerceAtLeast(0L)
                ?: 0L,
            providerConfidence = frame.providerConfidence,
            locationQuality = frame.locationQuality,
            providerHealth = frame.providerHealth,
        )
    }

    /**
     * The frame's scenario time is the engine's clock, so decisions depend only on scenario time,
     * never on wall time.
     */
    private fun feed(scenario: DriveSimulationScenario, frame: SimulationFrame) {
        val now = SIMULATION_START.plusMillis(frame.elapsedMs)
        val decision = announcementEngine.decide(
            VehicleMotion(frame.vehicleSpeedKph / KPH_PER_METER_PER_SECOND, now, frame.locationQuality),
            snapshot(frame, now),
            preferences,
            now,
        )
        lastDecision = when (decision) {
            is AnnouncementDecision.Announce -> {
                // The simulator hands speech to the view model, so the claim is closed at once.
                announcementEngine.completeAnnouncement(decision.identity, AnnouncementOutcome.COMPLETED)
                lastSpokenAnnouncement = decision.announcement.text
                lastAnnouncedAtMs = frame.elapsedMs
                // The id joins scenario, frame time and announcement id, e.g. "x:12000:y"; there
                // is at most one decision per frame, so ids differ within a run, and a replay
                // after a seek produces the same ids again.
                speechEvents += SimulationSpeechEvent(
                    id = "${scenario.id}:${frame.elapsedMs}:${decision.announcement.id}",
                    elapsedMs = frame.elapsedMs,
                    announcement = decision.announcement,
                )
                SimulationDecisionUiState(SimulationDecisionKind.SPEAK, decision.announcement.text)
            }
            is AnnouncementDecision.Wait ->
                SimulationDecisionUiState(SimulationDecisionKind.WAIT, decision.reason.name)
            // The engine gives no reason for None, so skipReason() derives a readable one from the
            // frame.
            AnnouncementDecision.None ->
                SimulationDecisionUiState(SimulationDecisionKind.SKIP, skipReason(frame))
        }
    }

    private fun snapshot(frame: SimulationFrame, now: Instant): SpeedLimitSnapshot {
        // A missing provider confidence becomes NaN; the same value backs the current limit, the
        // whole snapshot and any change that has no confidence of its own.
        val confidence = ProviderConfidence(frame.providerConfidence ?: Double.NaN)
        val change = frame.upcomingChanges.minByOrNull(SimulationUpcomingChange::distanceMeters)
        return SpeedLimitSnapshot(
            currentSpeedLimit = frame.currentLimitKph?.let(::SpeedLimit),
            currentSpeedLimitConfidence = confidence,
            nextChange = change?.let {
                SpeedLimitChange(
                    speedLimit = it.targetLimitKph?.let(::SpeedLimit),
                    distanceMeters = it.distanceMeters,
                    confidence = it.providerConfidence?.let(::ProviderConfidence) ?: confidence,
                    // The anchor names the change, so a change that moves along the route is a new one.
                    roadPosition = RoadPosition(segmentId = "${it.sourceRouteId}@${it.routeProgressMeters}"),
                )
            },
            roadPosition = RoadPosition(segmentId = frame.routeId),
            confidence = confidence,
            providerHealth = frame.providerHealth,
            observedAt = now,
        )
    }

    /**
     * Causes are checked in a fixed order and only the first that applies is shown; e.g. a frame
     * with no upcoming change and a DEGRADED provider reports "No upcoming change".
     */
    private fun skipReason(frame: SimulationFrame): String {
        val change = frame.upcomingChanges.minByOrNull(SimulationUpcomingChange::distanceMeters)
        return when {
            change == null -> "No upcoming change"
            frame.currentLimitKph == null -> "Current limit unknown"
            change.targetLimitKph == null -> "Upcoming limit unknown"
            frame.providerHealth != ProviderHealth.READY -> "Provider ${frame.providerHealth.name}"
            // Only GOOD and REDUCED locations pass this check; any other quality is shown by name.
            frame.locationQuality != LocationQuality.GOOD && frame.locationQuality != LocationQuality.REDUCED ->
                "Location ${frame.locationQuality.name}"
            else -> "Already announced or below confidence"
        }
    }
}
