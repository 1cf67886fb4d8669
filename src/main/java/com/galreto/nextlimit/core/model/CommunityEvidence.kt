/*
 * Holds the counts and consistency score for one community report and rejects invalid values at
 * construction, so every instance has non-negative counts and a score within range.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

/**
 * Aggregated community input about one report. A null direction means the reports do not agree on
 * one; geographicConsistency is a score between 0.0 and 1.0.
 */
data class CommunityEvidence(
    val reports: Int,
    val confirmations: Int,
    val disputes: Int,
    val direction: TravelDirection?,
    val lastReportedAt: Instant,
    val geographicConsistency: Double,
) {
    init {
        // Zero counts are allowed, and no relation between reports and confirmations is checked.
        require(reports >= 0 && confirmations >= 0 && disputes >= 0) {
            "reports, confirmations and disputes must not be negative"
        }
        // NaN fails the range check as well.
        require(geographicConsistency in 0.0..1.0) {
            "geographicConsistency must be between 0.0 and 1.0"
        }
    }
}
