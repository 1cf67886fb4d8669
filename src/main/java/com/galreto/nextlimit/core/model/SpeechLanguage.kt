package com.galreto.nextlimit.core.model

import java.util.Locale

/**
 * BCP-47 language with the country codes used for its flag and its regional preferences.
 */
@Suppress("TooManyFunctions", "LongParameterList")
public enum class SpeechLanguage(
    public val languageTag: String,
    public val languageCode: String,
    public val flagCountryCode: String,
    /**
     * Country codes where this language is preferred.
     */
    public val preferredCountryCodes: List<String>,
    /**
     * Alternative language subtags that [Companion.fromLanguageCode] also resolves to this
     * language.
     */
    private val languageCodeAliases: Set<String> = emptySet(),
) {
    ALBANIAN("sq-AL", "sq", "AL", listOf("AL", "XK", "MK")),
    ARMENIAN("hy-AM", "hy", "AM", listOf("AM")),
    AZERBAIJANI("az-AZ", "az", "AZ", listOf("AZ")),
    /**
     * Several entries share a flag country: ES here and for GALICIAN and SPANISH, GB for ENGLISH
     * and WELSH. The flag alone does not identify a language.
     */
    BASQUE("eu-ES", "eu", "ES", listOf("ES")),
    BELARUSIAN("be-BY", "be", "BY", listOf("BY")),
    BOSNIAN("bs-BA", "bs", "BA", listOf("BA")),
    BULGARIAN("bg-BG", "bg", "BG", listOf("BG")),
    CATALAN("ca-ES", "ca", "AD", listOf("AD", "ES")),
    CROATIAN("hr-HR", "hr", "HR", listOf("HR", "BA")),
    CZECH("cs-CZ", "cs", "CZ", listOf("CZ")),
    DANISH("da-DK", "da", "DK", listOf("DK", "FO", "GL")),
    DUTCH("nl-NL", "nl", "NL", listOf("NL", "BE")),
    ENGLISH("en-GB", "en", "GB", listOf("GB", "IE", "MT", "IM", "GG", "JE")),
    ESTONIAN("et-EE", "et", "EE", listOf("EE")),
    FAROESE("fo-FO", "fo", "FO", listOf("FO")),
    FINNISH("fi-FI", "fi", "FI", listOf("FI")),
    FRENCH(
        "fr-FR",
        "fr",
        "FR",
        listOf(
            "FR",
            "BE",
            "CH",
            "LU",
            "MC",
            "GF",
            "GP",
            "MQ",
            "RE",
            "YT",
            "NC",
            "PF",
            "WF",
        ),
    ),
    GALICIAN("gl-ES", "gl", "ES", listOf("ES")),
    GEORGIAN("ka-GE", "ka", "GE", listOf("GE")),
    GERMAN("de-DE", "de", "DE", listOf("DE", "AT", "CH", "LI", "LU", "BE")),
    GREEK("el-GR", "el", "GR", listOf("GR", "CY")),
    HUNGARIAN("hu-HU", "hu", "HU", listOf("HU")),
    ICELANDIC("is-IS", "is", "IS", listOf("IS")),
    IRISH("ga-IE", "ga", "IE", listOf("IE")),
    ITALIAN("it-IT", "it", "IT", listOf("IT", "CH", "SM", "VA")),
    LATVIAN("lv-LV", "lv", "LV", listOf("LV")),
    LITHUANIAN("lt-LT", "lt", "LT", listOf("LT")),
    LUXEMBOURGISH("lb-LU", "lb", "LU", listOf("LU")),
    MACEDONIAN("mk-MK", "mk", "MK", listOf("MK")),
    MALTESE("mt-MT", "mt", "MT", listOf("MT")),
    MONTENEGRIN("cnr-ME", "cnr", "ME", listOf("ME")),
    /**
     * The "no" alias lets the Norwegian macrolanguage code resolve to Bokmål.
     */
    NORWEGIAN("nb-NO", "nb", "NO", listOf("NO", "SJ"), setOf("no")),
    POLISH("pl-PL", "pl", "PL", listOf("PL")),
    PORTUGUESE("pt-PT", "pt", "PT", listOf("PT")),
    ROMANIAN("ro-RO", "ro", "RO", listOf("RO", "MD")),
    RUSSIAN("ru-RU", "ru", "RU", listOf("RU")),
    SERBIAN("sr-RS", "sr", "RS", listOf("RS", "BA", "ME", "XK")),
    SLOVAK("sk-SK", "sk", "SK", listOf("SK")),
    SLOVENIAN("sl-SI", "sl", "SI", listOf("SI")),
    SPANISH("es-ES", "es", "ES", listOf("ES", "AD")),
    SWEDISH("sv-SE", "sv", "SE", listOf("SE", "FI", "AX")),
    TURKISH("tr-TR", "tr", "TR", listOf("TR", "CY")),
    UKRAINIAN("uk-UA", "uk", "UA", listOf("UA")),
    WELSH("cy-GB", "cy", "GB", listOf("GB"));

    /**
     * Human-readable name: the language's own autonym (e.g. "Deutsch", "Français"), followed by
     * its name in [displayLocale] when the two differ.
     */
    public fun displayName(displayLocale: Locale): String {
        val languageLocale = Locale.forLanguageTag(languageTag)
        val autonym = languageLocale.getDisplayLanguage(languageLocale).titlecaseFirst()
        val localizedName = languageLocale.getDisplayLanguage(displayLocale).titlecaseFirst()
        // When both names match ignoring case, only the autonym is returned, with no separator.
        return if (autonym.equals(localizedName, ignoreCase = true)) autonym else "$autonym \u00b7 $localizedName"
    }

    /**
     * Country flag emoji for this language's default [flagCountryCode] (e.g. DE → 🇩🇪).
     * Returns an empty string when [flagCountryCode] is not a two-letter code; see
     * [countryFlagEmoji] for the validation rules.
     */
    public val flagEmoji: String
        get() = countryFlagEmoji(flagCountryCode).orEmpty()

    public companion object {
        // Matching ignores case, and the first match in declaration order wins. Each entry's
        // aliases are checked too, so "no" also yields NORWEGIAN. Returns null when nothing
        // matches.
        public fun fromLanguageCode(languageCode: String): SpeechLanguage? =
            entries.find { language ->
                language.languageCode.equals(languageCode, ignoreCase = true) ||
                    language.languageCodeAliases.any { it.equals(languageCode, ignoreCase = true) }
            }

        public fun fromLanguageTag(languageTag: String): SpeechLanguage? {
            // Accepts underscore tags: "de_AT" becomes "de-AT". An exact tag match wins. Otherwise
            // only the primary subtag is tried, so "de-AT" resolves to GERMAN and "sr-Latn-RS" to
            // SERBIAN.
            val normalizedTag = languageTag.replace('_', '-')
            return entries.find { it.languageTag.equals(normalizedTag, ignoreCase = true) }
                ?: fromLanguageCode(normalizedTag.substringBefore('-'))
        }
    }
}

private const val ISO_COUNTRY_CODE_LENGTH: Int = 2

/**
 * Converts a two-letter ISO 3166-1 alpha-2 country code into the corresponding two-codepoint
 * Regional Indicator emoji (e.g. "DE" → "🇩🇪", "IE" → "🇮🇪").
 *
 * Returns `null` when [countryCode] is not a two-letter A–Z code after uppercasing.
 */
public fun countryFlagEmoji(countryCode: String): String? {
    // Locale.ROOT keeps the result independent of the default locale. A Turkish default would turn
    // "i" into "İ" and fail the A–Z check.
    val code = countryCode.uppercase(Locale.ROOT)
    if (code.length != ISO_COUNTRY_CODE_LENGTH || !code.all { it in 'A'..'Z' }) return null
    // Offsets from 0x1F1E6: 'D' gives 0x1F1E9 and 'E' gives 0x1F1EA. Each code point lies above
    // U+FFFF, so a flag is four UTF-16 chars.
    return code
        .map { char -> REGIONAL_INDICATOR_A + (char.code - 'A'.code) }
        .joinToString(separator = "") { codePoint -> String(Character.toChars(codePoint)) }
}

/** Upper-cases the first character when it is lower case, leaving the rest untouched. */
private fun String.titlecaseFirst(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

/** 🇦: the first Regional Indicator code point (U+1F1E6). */
private const val REGIONAL_INDICATOR_A: Int = 0x1F1E6
