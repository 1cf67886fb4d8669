/*
 * Validates the horizon limits at construction, so every instance has a finite positive distance
 * and positive counts.
 */
package com.galreto.nextlimit.core.model

/**
 * Limits of the look-ahead horizon: how far ahead to analyze, how many changes to report and how
 * many segments to traverse.
 */
data class DrivingAssistConfiguration(
    val horizonDistanceMeters: Double = 2_000.0,
    val maxUpcomingChanges: Int = 3,
    val maxHorizonSegments: Int = 20,
) {
    init {
        // Rejects infinite and NaN distances as well as zero; for example, 0.0 or
        // Double.POSITIVE_INFINITY throws IllegalArgumentException.
        require(horizonDistanceMeters.isFinite() && horizonDistanceMeters > 0.0) {
            "horizonDistanceMeters must be finite and positive"
        }
        require(maxUpcomingChanges > 0) { "maxUpcomingChanges must be positive" }
        // HorizonAnalyzer divides by maxHorizonSegments, so zero is rejected.
        require(maxHorizonSegments > 0) { "maxHorizonSegments must be positive" }
    }
}
