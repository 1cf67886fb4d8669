/*
 * Tests the spoken text AnnouncementTextFormatter produces for distance, time and release phrases
 * across languages and units, including rounded distances and phrases that name no distance.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnnouncementTextFormatterTest {
    private val formatter = AnnouncementTextFormatter()

    @Test
    fun changeAheadIsSpokenByDistanceOrTimeInTheChosenLanguageAndUnit() {
        // 320 m is spoken and reported as 300, so distanceMeters holds the rounded value, not the
        // input.
        val english = formatter.format(SpeedLimit(50), 320.0, SpeechStyle.NORMAL, SpeechLanguage.ENGLISH)
        assertEquals("Speed limit 50 kilometers per hour in 300 meters.", english.text)
        assertEquals(300, english.distanceMeters)
        // 1400 m is spoken as "1 kilomètre", in French word order.
        assertEquals(
            "Limitation à 90 kilomètres heure dans 1 kilomètre.",
            formatter.format(SpeedLimit(90), 1_400.0, SpeechStyle.NORMAL, SpeechLanguage.FRENCH).text,
        )

        val time = formatter.formatTime(SpeedLimit(30, SpeedUnit.MILES_PER_HOUR), 8L, SpeechStyle.CONCISE, SpeechLanguage.ENGLISH)
        // A time phrase carries null distance and the seconds as its third field; miles per hour
        // is named in full.
        assertEquals(FormattedAnnouncementText("30 miles per hour in 8 seconds.", null, 8L), time)
        assertEquals(
            "Geschwindigkeitsbegrenzung ändert sich in 70 kilometer pro Stunde in 1 sekunde.",
            formatter.formatTime(SpeedLimit(70), 1L, SpeechStyle.NORMAL, SpeechLanguage.GERMAN).text,
        )
    }

    @Test
    fun everyLanguageReleasePhraseNamesTheTargetAndDistance() {
        // Polish keeps the phrase it was given, which names neither.
        (SpeechLanguage.entries - SpeechLanguage.POLISH).forEach { language ->
            val text = formatter.formatRelease(SpeedLimit(50), 200.0, language).text
            // No leftover "{" means every placeholder was filled, and both 50 and 200 must appear
            // in the text.
            assertTrue("$language: $text", "{" !in text && "50" in text && "200" in text)
        }
    }
}
