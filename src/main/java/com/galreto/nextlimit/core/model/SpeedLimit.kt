package com.galreto.nextlimit.core.model

import kotlin.math.roundToInt

/**
 * A typed value object enforces invariants so invalid public values cannot exist.
 */
data class SpeedLimit(
    val value: Int,
    val unit: SpeedUnit = SpeedUnit.KILOMETERS_PER_HOUR,
) {
    init {
        require(value > 0) { "value must be positive" }
    }

    val kilometersPerHour: Int
        get() = when (unit) {
            SpeedUnit.KILOMETERS_PER_HOUR -> value
            // Miles are converted, then rounded to the nearest integer. For example, 30 mph is
            // 48.28 km/h, which becomes 48.
            SpeedUnit.MILES_PER_HOUR -> (value * MILES_TO_KILOMETERS).roundToInt()
        }

    private companion object {
        const val MILES_TO_KILOMETERS = 1.609344
    }
}
