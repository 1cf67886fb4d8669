package com.galreto.nextlimit.core.domain

/**
 * Phrase set for one locale; distance and time announcements each have normal and concise wording.
 */
data class LocalizedSpeechText(
    val distanceNormal: String,
    val distanceConcise: String,
    val timeNormal: String,
    val timeConcise: String,
    val current: String,
    val overspeed: String,
    val safetyZone: String,
    val release: String,
    val kilometersPerHour: String,
    val milesPerHour: String,
    val meters: String,
    val oneKilometer: String,
    val kilometers: String,
    val oneSecond: String,
    val seconds: String,
)
