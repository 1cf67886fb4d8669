package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.SpeechLanguage

/** Immutable UI state for the Language & maps screen. */
internal data class LanguageAndMapsUiState(
    val selectedLanguage: SpeechLanguage = SpeechLanguage.FRENCH,
    val isSaving: Boolean = false,
    val saveError: Boolean = false,
)
