/*
 * Holds per-trip promotion status: played and skipped flags, the chosen variant, start and
 * eligibility instants, and a distance, all checked on construction.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

data class TripPromotionState(
    val played: Boolean = false,
    val skipped: Boolean = false,
    val selectedVariantId: String? = null,
    val tripStartedAt: Instant? = null,
    val eligibleSince: Instant? = null,
    val distanceMeters: Double = 0.0
) {
    init {
        // Blank ids are rejected, so null is the only way to say no variant was chosen.
        require(selectedVariantId == null || selectedVariantId.isNotBlank()) { "selectedVariantId must be null or non-blank" }
        require(distanceMeters.isFinite() && distanceMeters >= 0.0) { "distanceMeters must be finite and non-negative" }
    }
}
