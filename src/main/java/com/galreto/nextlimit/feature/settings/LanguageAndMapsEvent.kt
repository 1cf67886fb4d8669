package com.galreto.nextlimit.feature.settings

/**
 * One-off events, delivered through a channel rather than kept in state.
 */
internal sealed interface LanguageAndMapsEvent {
    /** Posted after the selected language has been saved; carries the tag of that language. */
    data class ApplyLanguage(val languageTag: String) : LanguageAndMapsEvent
}
