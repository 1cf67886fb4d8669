package com.galreto.nextlimit.feature.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.model.AnnouncementTiming

@Composable
private fun AnnouncementsSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val announcementPolicy = uiState.preferences.announcementPolicy
    // Rows for reductions, increases, reminder, interval, timing and confidence need voice
    // announcements on. Turning voice off only disables them; their stored values stay as they
    // are.
    val voiceEnabled = uiState.preferences.voiceAnnouncementsEnabled
    SettingsGroup(
        title = stringResource(R.string.settings_announcements),
        description = stringResource(R.string.settings_announcements_description),
    ) {
        // remember(onAction) keeps each callback the same object across recompositions and
        // rebuilds it only when onAction changes.
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_voice_announcements_title),
            description = stringResource(R.string.settings_voice_announcements_description),
            checked = voiceEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) {
                { onAction(SettingsAction.SetVoiceAnnouncementsEnabled(it)) }
            },
        )
        PreferenceDivider()
        // Developer messages depend only on enabled, not on voiceEnabled, so they stay editable
        // with voice off.
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_developer_messages_title),
            description = stringResource(R.string.settings_developer_messages_description),
            checked = uiState.preferences.developerMessagesEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) {
                { onAction(SettingsAction.SetDeveloperMessagesEnabled(it)) }
            },
        )
        PreferenceDivider()
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_reductions_title),
            description = stringResource(R.string.settings_reductions_description),
            checked = announcementPolicy.announceSpeedReductions,
            enabled = enabled && voiceEnabled,
            onCheckedChange = remember(onAction) {
                { onAction(SettingsAction.SetAnnounceSpeedReductions(it)) }
            },
        )
        PreferenceDivider()
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_increases_title),
            description = stringResource(R.string.settings_increases_description),
            checked = announcementPolicy.announceSpeedIncreases,
            enabled = enabled && voiceEnabled,
            onCheckedChange = remember(onAction) {
                { onAction(SettingsAction.SetAnnounceSpeedIncreases(it)) }
            },
        )
        PreferenceDivider()
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_current_limit_reminder_title),
            description = stringResource(R.string.settings_current_limit_reminder_description),
            checked = announcementPolicy.currentSpeedLimitReminderEnabled,
            enabled = enabled && voiceEnabled,
            onCheckedChange = remember(onAction) {
                { onAction(SettingsAction.SetCurrentSpeedLimitReminderEnabled(it)) }
            },
        )
        PreferenceDivider()
        // The interval needs the group, voice and the reminder switch all on. The displayed value
        // comes from the stored minutes, so a stored 7 still shows its own label even though 7 is
        // not an option.
        ChoiceSetting(
            title = stringResource(R.string.settings_current_limit_reminder_interval_title),
            description = stringResource(R.string.settings_current_limit_reminder_interval_description),
            currentValue = stringResource(
                R.string.settings_minutes_value,
                announcementPolicy.currentSpeedLimitReminderIntervalMinutes,
            ),
            options = CURRENT_LIMIT_REMINDER_INTERVALS.map { minutes ->
                ChoiceOption(minutes, stringResource(R.string.settings_minutes_value, minutes))
            },
            selected = announcementPolicy.currentSpeedLimitReminderIntervalMinutes,
            enabled = enabled && voiceEnabled && announcementPolicy.currentSpeedLimitReminderEnabled,
            onSelected = remember(onAction) {
                { minutes -> onAction(SettingsAction.SetCurrentSpeedLimitReminderIntervalMinutes(minutes)) }
            },
        )
        PreferenceDivider()
        // The timing options are listed by hand, so a new AnnouncementTiming value must be added
        // here to be selectable.
        ChoiceSetting(
            title = stringResource(R.string.settings_timing_title),
            description = stringResource(R.string.settings_timing_description),
            currentValue = uiState.announcementTiming.label(),
            options = listOf(
                ChoiceOption(AnnouncementTiming.EARLY, AnnouncementTiming.EARLY.label()),
                ChoiceOption(AnnouncementTiming.BALANCED, AnnouncementTiming.BALANCED.label()),
                ChoiceOption(AnnouncementTiming.LATE, AnnouncementTiming.LATE.label()),
            ),
            selected = uiState.announcementTiming,
            enabled = enabled && voiceEnabled,
            onSelected = remember(onAction) {
                { timing -> onAction(SettingsAction.SetAnnouncementTiming(timing)) }
            },
        )
        PreferenceDivider()
        // Takes the stored value, not a live position. The action fires only through
        // onValueCommitted.
        ConfidenceSetting(
            storedValue = announcementPolicy.minimumConfidence.value,
            enabled = enabled && voiceEnabled,
            onValueCommitted = remember(onAction) {
                { onAction(SettingsAction.SetMinimumConfidence(it)) }
            },
        )
    }
}

/**
 * These are the only intervals offered, in this order.
 */
private val CURRENT_LIMIT_REMINDER_INTERVALS = listOf(1, 3, 5, 10)
