package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.UserPreferences

/**
 * isLoading stays true until the stored preferences have been read once.
 */
data class SettingsUiState(
    val isLoading: Boolean = true,
    val saveError: SettingsSaveError? = null,
    val preferences: UserPreferences = UserPreferences(),
    val availableVoices: List<SpeechVoice> = emptyList(),
    val isVoiceCatalogLoading: Boolean = false,
    val canTestVoice: Boolean = true,
    val voiceTestStatus: VoiceTestStatus = VoiceTestStatus.IDLE,
    val announcementTiming: AnnouncementTiming = AnnouncementTiming.BALANCED,
    val sections: Collection<SettingsSection> = SettingsSection.entries,
    val debugOptionsVisible: Boolean = DEBUG_SETTINGS_AVAILABLE,
)
