/*
 * Lists eight module-internal driving statuses the screen can present, inactive through error.
 */
package com.galreto.nextlimit.feature.driving

internal enum class DrivingStatusPresentation {
    INACTIVE,
    SEARCHING_ROUTE,
    ACTIVE,
    GPS_WEAK,
    MAP_UNAVAILABLE,
    DEGRADED,
    STOPPING,
    ERROR,
}
