/*
 * Lists the settings screen's actions as one sealed type. Each stored setting has a data class
 * that carries its new value, and the voice test is an object because it changes no setting.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.SpeechStyle

/**
 * Every control of the settings screen sends one of these to SettingsViewModel.onAction.
 */
sealed interface SettingsAction {
    data class SetVoiceAnnouncementsEnabled(val enabled: Boolean) : SettingsAction
    data class SetDeveloperMessagesEnabled(val enabled: Boolean) : SettingsAction
    data class SetAnnounceSpeedReductions(val enabled: Boolean) : SettingsAction
    data class SetAnnounceSpeedIncreases(val enabled: Boolean) : SettingsAction
    data class SetCurrentSpeedLimitReminderEnabled(val enabled: Boolean) : SettingsAction
    /**
     * These minutes, like the debug speed below, reach the preferences unchanged; nothing here
     * checks their range.
     */
    data class SetCurrentSpeedLimitReminderIntervalMinutes(val minutes: Int) : SettingsAction
    data class SetAnnouncementTiming(val timing: AnnouncementTiming) : SettingsAction
    /**
     * The view model wraps the raw Double in ProviderConfidence before storing it.
     */
    data class SetMinimumConfidence(val value: Double) : SettingsAction
    data class SetAudioBehavior(val behavior: AudioBehavior) : SettingsAction
    /**
     * A null voice id is stored as given.
     */
    data class SetSpeechVoice(val voiceId: String?) : SettingsAction
    data class SetSpeechStyle(val style: SpeechStyle) : SettingsAction
    data class SetSpeechRate(val rate: Double) : SettingsAction
    data class SetKeepDrivingScreenOn(val enabled: Boolean) : SettingsAction
    data class SetExtraDimEnabled(val enabled: Boolean) : SettingsAction
    data class SetAutoOpenDrivingScreen(val enabled: Boolean) : SettingsAction
    data class SetShowCurrentRoad(val enabled: Boolean) : SettingsAction
    data class SetHapticOnCriticalError(val enabled: Boolean) : SettingsAction
    data class SetDebugFakeProviderEnabled(val enabled: Boolean) : SettingsAction
    data class SetDebugSimulationSpeedKph(val speedKph: Int) : SettingsAction
    data class SetDebugDiagnosticOverlayEnabled(val enabled: Boolean) : SettingsAction
    /**
     * The only action not written to preferences. The view model ignores it while a test is
     * initializing or speaking.
     */
    data object TestVoice : SettingsAction
}
