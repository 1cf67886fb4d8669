/*
 * Rounds a distance to a step that is easy to say aloud and renders it as localized meter or
 * kilometer text. format relies on roundMeters for both validation and rounding.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeechLanguage
import kotlin.math.roundToInt

class DistanceFormatter {
    fun roundMeters(distanceMeters: Double): Int {
        requireValidDistance(distanceMeters)

        // The steps are 10 m below 100, 50 m below 950, and whole kilometers beyond that. For
        // example, 87 → 90, 430 → 450 and 1 480 → 1 000.
        val precision = when {
            distanceMeters < 100.0 -> 10.0
            distanceMeters < 950.0 -> 50.0
            else -> 1_000.0
        }

        val roundedDistance = (distanceMeters / precision).roundToInt() * precision
        require(roundedDistance <= Int.MAX_VALUE.toDouble()) {
            "distanceMeters is too large to be represented"
        }
        return roundedDistance.toInt()
    }

    fun format(
        distanceMeters: Double,
        language: SpeechLanguage = SpeechLanguage.FRENCH,
    ): String {
        val rounded = roundMeters(distanceMeters)
        val text = localizedSpeechText(language)

        // This threshold matches the kilometer step, so 960 m rounds to 1 000 and is spoken as one
        // kilometer.
        return if (distanceMeters >= 950.0) {
            val kilometers = rounded / 1_000
            if (kilometers == 1) {
                text.oneKilometer
            } else {
                // The {value} placeholder in the localized template becomes the whole kilometer
                // count.
                text.kilometers.replace("{value}", kilometers.toString())
            }
        } else {
            text.meters.replace("{value}", rounded.toString())
        }
    }

    private fun requireValidDistance(distanceMeters: Double) {
        require(distanceMeters.isFinite() && distanceMeters >= 0.0) {
            "distanceMeters must be finite and not negative"
        }
    }
}
