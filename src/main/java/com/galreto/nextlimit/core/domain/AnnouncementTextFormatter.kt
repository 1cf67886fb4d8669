/*
 * Builds spoken announcement text by taking a localized template from localizedSpeechText and
 * filling its {speed}, {distance}, {time} and {value} placeholders with the String helpers at the
 * end of the file. spokenSpeed turns a SpeedLimit into text for its unit, and DistanceFormatter
 * supplies both the spoken distance and the rounded metre count. The distance, time and release
 * methods return FormattedAnnouncementText, which carries either the rounded distance or the
 * seconds. The current, overspeed and safety-zone methods return a plain String. Every method uses
 * French unless another language is passed.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit

public class AnnouncementTextFormatter(
    private val distanceFormatter: DistanceFormatter = DistanceFormatter(),
) {
    public fun format(
        targetSpeedLimit: SpeedLimit,
        distanceMeters: Double,
        style: SpeechStyle,
        language: SpeechLanguage = SpeechLanguage.FRENCH,
    ): FormattedAnnouncementText {
        val distance = distanceFormatter.format(distanceMeters, language)
        // The result stores the rounded metres from roundMeters, not the raw distanceMeters. This
        // value is computed separately from the spoken distance string.
        val roundedMeters = distanceFormatter.roundMeters(distanceMeters)
        val speed = targetSpeedLimit.spokenSpeed(language)
        val speech = localizedSpeechText(language)
        val template = when (style) {
            SpeechStyle.NORMAL -> speech.distanceNormal
            SpeechStyle.CONCISE -> speech.distanceConcise
        }
        // Speed is filled first and distance second; if the template has no placeholder for one of
        // them, that step leaves the text unchanged.
        val text = template.fillSpeed(speed).fillDistance(distance)

        return FormattedAnnouncementText(
            text = text,
            distanceMeters = roundedMeters,
        )
    }

    public fun formatTime(
        targetSpeedLimit: SpeedLimit,
        estimatedSeconds: Long,
        style: SpeechStyle,
        language: SpeechLanguage = SpeechLanguage.FRENCH,
    ): FormattedAnnouncementText {
        // Zero or negative seconds throw IllegalArgumentException, so the count is always at least
        // 1.
        require(estimatedSeconds > 0L)
        val speed = targetSpeedLimit.spokenSpeed(language)
        val speech = localizedSpeechText(language)
        // Exactly 1 uses the singular phrase; any other count fills {value} in the plural
        // template, so 12 becomes "12".
        val time = when (estimatedSeconds) {
            1L -> speech.oneSecond
            else -> speech.seconds.fillValue(estimatedSeconds)
        }
        val template = when (style) {
            SpeechStyle.NORMAL -> speech.timeNormal
            SpeechStyle.CONCISE -> speech.timeConcise
        }
        val text = template.fillSpeed(speed).fillTime(time)

        return FormattedAnnouncementText(
            text = text,
            distanceMeters = null,
            estimatedSeconds = estimatedSeconds,
        )
    }

    public fun formatCurrent(speedLimit: SpeedLimit, language: SpeechLanguage = SpeechLanguage.FRENCH): String {
        val speed = speedLimit.spokenSpeed(language)

        return localizedSpeechText(language).current.fillSpeed(speed)
    }

    public fun formatOverspeed(speedLimit: SpeedLimit, language: SpeechLanguage = SpeechLanguage.FRENCH): String {
        val speed = speedLimit.spokenSpeed(language)

        return localizedSpeechText(language).overspeed.fillSpeed(speed)
    }

    /**
     * This template has no placeholders and is returned as is.
     */
    public fun formatSafetyZone(language: SpeechLanguage = SpeechLanguage.FRENCH): String =
        localizedSpeechText(language).safetyZone

    public fun formatRelease(
        targetSpeedLimit: SpeedLimit,
        distanceMeters: Double,
        language: SpeechLanguage = SpeechLanguage.FRENCH,
    ): FormattedAnnouncementText {
        val distance = distanceFormatter.format(distanceMeters, language)
        val speed = targetSpeedLimit.spokenSpeed(language)
        // Unlike format, release has a single template with no style choice.
        val text = localizedSpeechText(language).release.fillSpeed(speed).fillDistance(distance)

        return FormattedAnnouncementText(
            text = text,
            distanceMeters = distanceFormatter.roundMeters(distanceMeters),
        )
    }
}

/**
 * The when covers both SpeedUnit values; the limit's value is put into {value} through toString.
 */
internal fun SpeedLimit.spokenSpeed(language: SpeechLanguage): String {
    val speech = localizedSpeechText(language)

    return when (unit) {
        SpeedUnit.KILOMETERS_PER_HOUR -> speech.kilometersPerHour.fillValue(value)
        SpeedUnit.MILES_PER_HOUR -> speech.milesPerHour.fillValue(value)
    }
}

/**
 * replace swaps every literal occurrence of the placeholder, not a regex match.
 */
internal fun String.fillSpeed(speed: String): String = replace("{speed}", speed)

internal fun String.fillDistance(distance: String): String = replace("{distance}", distance)

internal fun String.fillTime(time: String): String = replace("{time}", time)

internal fun String.fillValue(value: Number): String = replace("{value}", value.toString())
