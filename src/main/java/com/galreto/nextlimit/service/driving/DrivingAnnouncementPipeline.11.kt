package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.model.DomainError
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val terminalStore: DrivingSessionTerminalStore
) {
    private val stateMutex = Mutex()
    private val retryableFailures = mutableMapOf<String, Int>()

    private suspend fun completeFailedTransaction(playback: ActivePlayback) {
        // Once speech has started, a failed transaction is never offered for retry.
        val baseOutcome = if (playback.speechStarted.get()) {
            AnnouncementOutcome.DISCARDED
        } else if (reserveRetry(playback)) {
            AnnouncementOutcome.RETRYABLE_FAILURE
        } else {
            AnnouncementOutcome.DISCARDED
        }
        complete(playback.claim, baseOutcome)
        // A reserved retry stays counted for the next attempt; any other outcome removes the key,
        // so later claims start with a full budget.
        if (baseOutcome != AnnouncementOutcome.RETRYABLE_FAILURE) {
            clearRetry(playback)
        }
        // Recorded whatever outcome was chosen.
        terminalStore.record(DomainError.Unexpected("audio_announcement_transaction"))
    }

    private suspend fun resolveOutcome(
        playback: ActivePlayback,
        result: AudioAnnouncementResult
    ): AnnouncementOutcome {
        return when (result) {
            AudioAnnouncementResult.Completed -> AnnouncementOutcome.COMPLETED
            else -> {
                if (result.speechStarted || playback.speechStarted.get()) {
                    AnnouncementOutcome.DISCARDED
                } else if (result == AudioAnnouncementResult.Invalidated) {
                    AnnouncementOutcome.DISCARDED
                } else if (!revalidate(playback)) {
                    AnnouncementOutcome.DISCARDED
                } else if (reserveRetry(playback)) {
                    AnnouncementOutcome.RETRYABLE_FAILURE
                } else {
                    AnnouncementOutcome.DISCARDED
                }
            }
        }
    }

    /** Records one more failure for the playback's key; returns false once the retry budget is used up. */
    private suspend fun reserveRetry(playback: ActivePlayback): Boolean {
        // Check and increment happen under one lock, so two concurrent failures cannot both
        // reserve the last attempt.
        return stateMutex.withLock {
            val key = retryKey(playback)
            val attempts = retryableFailures[key] ?: 0
            if (attempts >= MAX_RETRYABLE_FAILURES) {
                false
            } else {
                retryableFailures[key] = attempts + 1
                true
            }
        }
    }

    private suspend fun clearRetry(playback: ActivePlayback) {
        stateMutex.withLock {
            retryableFailures.remove(retryKey(playback))
        }
    }

    /**
     * Prefixes keep keys of different claim kinds apart even when their ids match.
     */
    private fun retryKey(playback: ActivePlayback): String {
        return when (val claim = playback.claim) {
            is PlaybackClaim.SpeedLimitChange ->
                claim.identity.stableId
            is PlaybackClaim.Release ->
                "release:${claim.identity.stableId}"
            is PlaybackClaim.CurrentSpeedLimit ->
                "current:${playback.announcement.targetSpeedLimit?.kilometersPerHour ?: playback.announcement.id}"
            is PlaybackClaim.Overspeed ->
                "overspeed:${playback.announcement.targetSpeedLimit?.kilometersPerHour}"
            is PlaybackClaim.SafetyZone ->
                "safety-zone:${claim.zoneId}"
            is PlaybackClaim.Promotional ->
                "promotion:${claim.variantId}"
        }
    }

    companion object {
        /**
         * At 1, each key gets at most one RETRYABLE_FAILURE; its next failure is DISCARDED.
         */
        private const val MAX_RETRYABLE_FAILURES = 1
    }
}
