/*
 * Four-level grading of location quality, from GOOD down to UNAVAILABLE.
 */
package com.galreto.nextlimit.core.model

enum class LocationQuality {
    GOOD,
    REDUCED,
    POOR,
    UNAVAILABLE,
}
