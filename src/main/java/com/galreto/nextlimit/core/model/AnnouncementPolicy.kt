/*
 * Decides whether a change from the current to the next speed limit should be announced, and how
 * far ahead of it. The init block checks every setting and throws IllegalArgumentException when
 * one is invalid. shouldAnnounce first requires both limits and enough confidence, then looks at
 * which way the limit changes. targetLeadDistanceMeters turns speed, plus any large reduction,
 * into a distance clamped to the configured range.
 */
package com.galreto.nextlimit.core.model

private const val DEFAULT_MINIMUM_PROVIDER_CONFIDENCE = 0.7

private const val MINIMUM_CURRENT_LIMIT_REMINDER_MINUTES = 1

private const val MAXIMUM_CURRENT_LIMIT_REMINDER_MINUTES = 30

data class AnnouncementPolicy(
    val announceSpeedReductions: Boolean = true,
    val announceSpeedIncreases: Boolean = true,
    val currentSpeedLimitReminderEnabled: Boolean = true,
    val currentSpeedLimitReminderIntervalMinutes: Int = 3,
    val minimumConfidence: ProviderConfidence = ProviderConfidence(
        value = DEFAULT_MINIMUM_PROVIDER_CONFIDENCE
    ),
    val baseLeadTimeSeconds: Double = 8.0,
    val minimumLeadDistanceMeters: Double = 80.0,
    val maximumLeadDistanceMeters: Double = 500.0,
    val significantReductionKmh: Int = 30,
    val significantReductionExtraLeadTimeSeconds: Double = 2.0,
    val secondWarningEnabled: Boolean = false
) {
    init {
        // shouldAnnounce compares against this threshold with <, so it must hold a score; the
        // 1..30 minute range includes both ends.
        require(minimumConfidence.isKnown) {
            "minimumConfidence must contain a numeric score"
        }
        require(
            currentSpeedLimitReminderIntervalMinutes in
                MINIMUM_CURRENT_LIMIT_REMINDER_MINUTES..MAXIMUM_CURRENT_LIMIT_REMINDER_MINUTES
        ) {
            "currentSpeedLimitReminderIntervalMinutes must be between " +
                "$MINIMUM_CURRENT_LIMIT_REMINDER_MINUTES and " +
                "$MAXIMUM_CURRENT_LIMIT_REMINDER_MINUTES"
        }
        require(
            baseLeadTimeSeconds.isFinite() &&
                baseLeadTimeSeconds > 0.0
        ) {
            "baseLeadTimeSeconds must be finite and positive"
        }
        require(
            minimumLeadDistanceMeters.isFinite() &&
                minimumLeadDistanceMeters >= 0.0
        ) {
            "minimumLeadDistanceMeters must be finite and not negative"
        }
        require(maximumLeadDistanceMeters.isFinite()) {
            "maximumLeadDistanceMeters must be finite"
        }
        // This keeps the coerceIn range in targetLeadDistanceMeters from being empty, which would
        // make coerceIn throw.
        require(maximumLeadDistanceMeters >= minimumLeadDistanceMeters) {
            "maximumLeadDistanceMeters must be greater than or equal to " +
                "minimumLeadDistanceMeters"
        }
        require(significantReductionKmh > 0) {
            "significantReductionKmh must be positive"
        }
        require(
            significantReductionExtraLeadTimeSeconds.isFinite() &&
                significantReductionExtraLeadTimeSeconds >= 0.0
        ) {
            "significantReductionExtraLeadTimeSeconds must be finite and not negative"
        }
    }

    fun shouldAnnounce(
        currentLimit: SpeedLimit?,
        nextLimit: SpeedLimit?,
        confidence: ProviderConfidence
    ): Boolean {
        // An unknown confidence is rejected before any comparison, in the same way that the
        // threshold itself must be known.
        val confidenceIsInsufficient = !confidence.isKnown ||
            confidence < minimumConfidence
        if (currentLimit == null || nextLimit == null || confidenceIsInsufficient) {
            return false
        }

        // Equal limits never produce an announcement: 50 to 50 km/h returns false whatever the
        // flags are set to.
        return when {
            nextLimit.kilometersPerHour < currentLimit.kilometersPerHour ->
                announceSpeedReductions
            nextLimit.kilometersPerHour > currentLimit.kilometersPerHour ->
                announceSpeedIncreases
            else -> false
        }
    }

    fun targetLeadDistanceMeters(
        speedMetersPerSecond: Double,
        currentLimit: SpeedLimit?,
        nextLimit: SpeedLimit?
    ): Double {
        require(speedMetersPerSecond.isFinite() && speedMetersPerSecond >= 0.0) {
            "speedMetersPerSecond must be finite and non-negative"
        }

        // The value is positive only for a drop. An increase gives a negative value and a missing
        // limit gives 0, so neither gets the extra time.
        val reductionKilometersPerHour =
            if (currentLimit != null && nextLimit != null) {
                currentLimit.kilometersPerHour - nextLimit.kilometersPerHour
            } else {
                0
            }
        // With the defaults, 100 to 70 km/h is a 30 km/h drop, which meets the inclusive
        // threshold, so the lead time is 8 + 2 = 10 s.
        val leadTimeSeconds = baseLeadTimeSeconds +
            if (reductionKilometersPerHour >= significantReductionKmh) {
                significantReductionExtraLeadTimeSeconds
            } else {
                0.0
            }

        // With the defaults, 25 m/s × 10 s = 250 m, which is within 80..500. A stopped vehicle
        // gets 0 m, which is raised to 80 m.
        return (speedMetersPerSecond * leadTimeSeconds)
            .coerceIn(
                minimumLeadDistanceMeters,
                maximumLeadDistanceMeters
            )
    }
}
