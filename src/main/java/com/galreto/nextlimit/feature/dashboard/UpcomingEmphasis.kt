/*
 * Three emphasis levels, declared in ascending order from LOW to HIGH.
 */
package com.galreto.nextlimit.feature.dashboard

enum class UpcomingEmphasis {
    LOW,
    NORMAL,
    HIGH,
}
