@file:JvmName("AnnouncementTextFormatterKt")

package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit

/**
 * Picks the phrase for the limit's unit and inserts its numeric value.
 */
internal fun SpeedLimit.spokenSpeed(language: SpeechLanguage): String {
    val speech = localizedSpeechText(language)

    return when (unit) {
        SpeedUnit.KILOMETERS_PER_HOUR -> speech.kilometersPerHour.fillValue(value)
        SpeedUnit.MILES_PER_HOUR -> speech.milesPerHour.fillValue(value)
    }
}

/**
 * These replace every occurrence of the placeholder; text without it is returned unchanged.
 */
internal fun String.fillSpeed(speed: String): String = replace("{speed}", speed)

internal fun String.fillDistance(distance: String): String = replace("{distance}", distance)

internal fun String.fillTime(time: String): String = replace("{time}", time)

/**
 * Relies on toString, so an Int 50 gives "50" but a Double 50.0 gives "50.0".
 */
internal fun String.fillValue(value: Number): String = replace("{value}", value.toString())
