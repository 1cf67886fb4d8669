package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.AnnouncementPolicy
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle

/**
 * The part of the user preferences the announcement engines decide on.
 */
data class AnnouncementPreferences(
    val policy: AnnouncementPolicy,
    val speechStyle: SpeechStyle,
    val speechLanguage: SpeechLanguage,
)
