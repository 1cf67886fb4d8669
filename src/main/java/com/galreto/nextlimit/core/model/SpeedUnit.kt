/*
 * Units a speed can be shown in: kilometers or miles per hour.
 */
package com.galreto.nextlimit.core.model

enum class SpeedUnit {
    KILOMETERS_PER_HOUR,
    MILES_PER_HOUR,
}
