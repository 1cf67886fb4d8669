/*
 * Turns community evidence into a confidence score and a report status. The score is a weighted
 * sum of five signals: support count, consensus, geographic consistency, freshness and direction.
 * A dispute penalty is subtracted, and the result is clamped to between 0 and 0.85. The status is
 * EXPIRED from 90 days of age, CONFIRMED when the score is at least 0.75 and there are at least
 * five supporters, and PENDING otherwise.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CommunityEvidence
import com.galreto.nextlimit.core.model.CommunityReportStatus
import com.galreto.nextlimit.core.model.ProviderConfidence

import java.time.Duration
import java.time.Instant

public class CommunityConfidenceService {
    public fun assess(
        evidence: CommunityEvidence,
        now: Instant,
    ): CommunityConfidenceAssessment {
        // A last report later than now gets NONE confidence and PENDING status instead of a
        // negative age.
        if (now.isBefore(evidence.lastReportedAt)) {
            return CommunityConfidenceAssessment(
                confidence = ProviderConfidence.NONE,
                status = CommunityReportStatus.PENDING,
            )
        }

        val support = evidence.reports + evidence.confirmations
        // For example, 3 supporters give 3/5 = 0.6, and 5 or more give 1.0.
        val supportSignal = (support / SUPPORT_TARGET).coerceIn(0.0, 1.0)
        val voteCount = evidence.disputes + support
        // Consensus is the share of votes that support the report, with 0 when there are no votes;
        // 4 supporters and 1 dispute give 0.8.
        val consensus = if (voteCount == 0) 0.0 else support.toDouble() / voteCount
        val directionScore = if (evidence.direction == null) UNKNOWN_DIRECTION_SCORE else 1.0
        // toDays truncates toward zero, so 7 days 23 hours still counts as 7.
        val ageDays = Duration.between(evidence.lastReportedAt, now).toDays().coerceAtLeast(0)
        val freshness = when {
            ageDays <= FRESH_DAYS -> 1.0
            ageDays >= EXPIRED_DAYS -> 0.0
            else -> 1.0 - ((ageDays - FRESH_DAYS).toDouble() / (EXPIRED_DAYS - FRESH_DAYS))
        }
        // One dispute gives a penalty of 0.2, and two or more hit the 0.35 cap.
        val disputePenalty = (evidence.disputes / DISPUTE_TARGET).coerceIn(0.0, MAXIMUM_DISPUTE_PENALTY)
        // With every signal at 1.0 and no disputes, the sum is 0.89 and is clamped to 0.85. An
        // unknown direction instead adds 0.026, giving 0.876, which is also clamped.
        val score = (
            SUPPORT_WEIGHT * supportSignal +
                CONSENSUS_WEIGHT * consensus +
                GEOGRAPHY_WEIGHT * evidence.geographicConsistency +
                FRESHNESS_WEIGHT * freshness +
                DIRECTION_WEIGHT * directionScore -
                disputePenalty
            ).coerceIn(0.0, MAXIMUM_COMMUNITY_CONFIDENCE)

        val status = when {
            ageDays >= EXPIRED_DAYS -> CommunityReportStatus.EXPIRED
            // Age is checked first, so old reports are EXPIRED whatever their score; confirming
            // also needs at least five supporters.
            score >= CONFIRMATION_THRESHOLD && support >= MINIMUM_CONFIRMING_USERS -> {
                CommunityReportStatus.CONFIRMED
            }
            else -> CommunityReportStatus.PENDING
        }

        return CommunityConfidenceAssessment(
            confidence = ProviderConfidence(score),
            status = status,
        )
    }

    private companion object {
        const val FRESH_DAYS = 7L
        const val EXPIRED_DAYS = 90L
        const val SUPPORT_TARGET = 5.0
        const val DISPUTE_TARGET = 5.0
        const val UNKNOWN_DIRECTION_SCORE = 0.65
        const val MAXIMUM_DISPUTE_PENALTY = 0.35
        const val MAXIMUM_COMMUNITY_CONFIDENCE = 0.85
        const val CONFIRMATION_THRESHOLD = 0.75
        const val MINIMUM_CONFIRMING_USERS = 5
        const val SUPPORT_WEIGHT = 0.50
        const val CONSENSUS_WEIGHT = 0.10
        const val GEOGRAPHY_WEIGHT = 0.15
        const val FRESHNESS_WEIGHT = 0.10
        const val DIRECTION_WEIGHT = 0.04
    }
}
