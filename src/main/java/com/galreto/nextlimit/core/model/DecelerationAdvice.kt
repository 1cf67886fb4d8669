/*
 * The advice is either ReleaseIn, carrying a distance and optional seconds, or one of four
 * data-free outcomes.
 */
package com.galreto.nextlimit.core.model

sealed interface DecelerationAdvice {
    data class ReleaseIn(val distanceMeters: Double, val seconds: Long?) : DecelerationAdvice {
        init {
            // Checking isFinite rejects NaN and infinite distances.
            require(distanceMeters.isFinite() && distanceMeters >= 0.0)
            require(seconds == null || seconds >= 0L)
        }
    }

    data object ReleaseNow : DecelerationAdvice
    data object InsufficientDistance : DecelerationAdvice
    data object NotNeeded : DecelerationAdvice
    data object Unknown : DecelerationAdvice
}
