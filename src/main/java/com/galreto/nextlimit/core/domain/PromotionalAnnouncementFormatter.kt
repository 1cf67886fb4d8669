/*
 * Turns a variant id into one of four fixed promotional announcements, in French when the speech
 * language is French and in English for every other language. It also estimates how long a text
 * takes to speak by counting whitespace-separated words at a fixed rate.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AnnouncementCategory
import com.galreto.nextlimit.core.model.SpeechLanguage
import java.time.Instant
import kotlin.math.ceil

class PromotionalAnnouncementFormatter {
    fun format(
        variantId: String,
        language: SpeechLanguage,
        now: Instant
    ): Announcement? {
        // An id that PromotionalVariant.fromId does not recognise yields null rather than an
        // announcement.
        val variant = PromotionalVariant.fromId(variantId) ?: return null
        val text = when (language) {
            SpeechLanguage.FRENCH -> frenchText(variant)
            else -> englishText(variant)
        }
        // The id depends only on the variant, so the same variant gives the same id in either
        // language and at any time.
        return Announcement(
            id = "promotion:${variant.id}",
            text = text,
            createdAt = now,
            category = AnnouncementCategory.PROMOTIONAL
        )
    }

    /**
     * Divides the word count by 2.8 words per second and rounds up: 28 words give exactly 10 s,
     * while 29 words give about 10.36 and so 11 s. Blank text still counts as one word, because
     * splitting an empty string yields one empty element, so the result is never below 1.
     */
    fun estimatedDurationSeconds(text: String): Int =
        ceil(estimatedWordDuration(text)).toInt()

    private fun estimatedWordDuration(text: String): Double =
        WHITESPACE.split(text.trim()).size / ESTIMATED_WORDS_PER_SECOND

    /**
     * The when has no else branch, so every PromotionalVariant needs a French text here and an
     * English one below, or the code does not compile.
     */
    private fun frenchText(variant: PromotionalVariant): String = when (variant) {
        PromotionalVariant.VARIANT_1 ->
            "Vous avez un projet web ou une application mobile, une refonte ou une plateforme " +
                "existante à faire évoluer ? Pensez au studio Brightfold. Retrouvez toutes nos " +
                "coordonnées dans la section Crédits de NextLimit. Bonne route et conduisez " +
                "prudemment."
        PromotionalVariant.VARIANT_2 ->
            "NextLimit est développé par le studio Brightfold. Nous réalisons des projets web " +
                "et mobiles et accompagnons également l’évolution de plateformes existantes. " +
                "Retrouvez Brightfold dans la section Crédits. Bonne route."
        PromotionalVariant.VARIANT_3 ->
            "Un projet web ou mobile à réaliser ou à faire évoluer ? Le studio Brightfold " +
                "accompagne les entreprises dans la conception, le développement et la reprise " +
                "de leurs applications. Retrouvez nos coordonnées dans les Crédits de NextLimit. " +
                "Bonne route."
        PromotionalVariant.VARIANT_4 ->
            "Cette application a été développée avec Brightfold. Pour vos projets web, mobiles, " +
                "refontes ou évolutions d’applications existantes, retrouvez notre studio dans " +
                "la section Crédits de NextLimit. Bonne route et conduisez prudemment."
    }

    private fun englishText(variant: PromotionalVariant): String = when (variant) {
        PromotionalVariant.VARIANT_1 ->
            "Do you have a web or mobile application project, a redesign, or an existing " +
                "platform that needs further development? Think Brightfold. You can find all our " +
                "contact details in the Credits section of NextLimit. Have a safe journey."
        PromotionalVariant.VARIANT_2 ->
            "NextLimit is developed by Brightfold. We design and build web and mobile " +
                "applications and help companies evolve existing platforms. You can find " +
                "Brightfold in the Credits section. Have a safe journey."
        PromotionalVariant.VARIANT_3 ->
            "Planning a web or mobile project, or looking to improve an existing application? " +
                "Brightfold can help with design, development and ongoing evolution. Find our " +
                "contact details in the NextLimit Credits section. Drive safely."
        PromotionalVariant.VARIANT_4 ->
            "This application was developed with Brightfold. For web projects, mobile " +
                "applications, redesigns or existing platform development, you can find our " +
                "studio in the NextLimit Credits section. Have a safe journey."
    }

    private companion object {
        /**
         * Any run of whitespace, including line breaks, counts as one separator.
         */
        private val WHITESPACE = Regex("\\s+")

        const val ESTIMATED_WORDS_PER_SECOND: Double = 2.8
    }
}
