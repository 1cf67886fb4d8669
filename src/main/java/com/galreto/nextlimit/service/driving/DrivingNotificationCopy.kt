/*
 * Holds the driving notification's text: two fixed messages and four patterns for current and
 * upcoming limits.
 */
package com.galreto.nextlimit.service.driving

internal data class DrivingNotificationCopy(
    val searching: String,
    val unavailable: String,
    val currentOnlyPattern: String,
    val currentAndUpcomingPattern: String,
    val unknownCurrentAndUpcomingPattern: String,
    val currentAndUnknownUpcomingPattern: String,
)
