/*
 * Renders the settings screen as one scrolling list of grouped cards, driven by a SettingsUiState
 * that SettingsRoute collects from a Hilt-provided SettingsViewModel. Nothing here changes
 * preferences directly: every switch, chip, slider and button sends a SettingsAction through
 * onAction, and navigation rows call onSectionClick with a SettingsSection for the caller to
 * handle. Editable controls are disabled while the state reports loading. Sliders keep their own
 * value during a drag and send one rounded action when the gesture ends. That local value is
 * rebuilt whenever a new stored value arrives.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.core.designsystem.SettingsRow
import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.UserPreferences
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Lower bound of the minimum-confidence slider. With the upper bound and CONFIDENCE_SLIDER_STEPS,
 * it gives eleven positions 0.05 apart.
 */
private const val MINIMUM_CONFIDENCE = 0.5f

private const val MAXIMUM_CONFIDENCE = 1f

/**
 * Material Slider counts steps as stops between the two ends, so 9 steps split 0.5..1 into 10
 * intervals: 0.50, 0.55, and so on up to 1.00.
 */
private const val CONFIDENCE_SLIDER_STEPS = 9

/**
 * Reminder intervals in minutes, offered as chips. A stored interval outside this list is still
 * shown as the current value, but then no chip is selected.
 */
private val CURRENT_LIMIT_REMINDER_INTERVALS = listOf(ONE_MINUTE, THREE_MINUTES, FIVE_MINUTES, TEN_MINUTES)

@Composable
fun SettingsRoute(
    onBackClick: () -> Unit,
    onSectionClick: (SettingsSection) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops reading the flow while the screen is below STARTED. Each
    // new emission recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so every recomposition passes the same function instance down to
    // SettingsScreen and to the callbacks remembered from it.
    val onAction = remember(viewModel) { viewModel::onAction }

    // The stateless screen takes only plain state and callbacks, so it can be driven by a
    // hand-built SettingsUiState without a view model.
    SettingsScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        onSectionClick = onSectionClick,
        onAction = onAction,
        modifier = modifier,
    )
}

@Composable
fun SettingsScreen(
    uiState: SettingsUiState,
    onBackClick: () -> Unit,
    onSectionClick: (SettingsSection) -> Unit,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One flag drives the disabled state of the editable sections while settings load. The privacy
    // rows and the map-data row are not given it.
    val controlsEnabled = !uiState.isLoading
    // The system-bar and cutout insets are applied before contentPadding, so the list's spacing
    // tokens are added inside the area those insets leave.
    LazyColumn(
        modifier =
            modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding =
            PaddingValues(
                start = NextLimitSpacing.space24,
                top = NextLimitSpacing.space24,
                end = NextLimitSpacing.space24,
                bottom = NextLimitSpacing.space40,
            ),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space24),
    ) {
        // All list content comes from the LazyListScope extension below, which decides which keyed
        // items exist for the current state.
        settingsItems(uiState, onBackClick, controlsEnabled, onSectionClick, onAction)
    }
}

/**
 * Converts a fraction to a whole percent, rounding ties upward. For example, 0.85f gives 85.0 and
 * then 85, and 0.94999f still shows as 95.
 */
private fun Float.confidencePercent(): Int = (this * PERCENT_MULTIPLIER).roundToInt()

/**
 * Six interior stops on 0.85..1.2 give seven intervals of 0.05: 0.85, 0.90, and so on up to 1.20.
 */
private const val SPEECH_RATE_SLIDER_STEPS = 6

private const val SPEECH_RATE_SLIDER_TAG = "settings_speech_rate"

private const val SIMULATION_SPEED_SLIDER_TAG = "settings_simulation_speed"

private const val MAXIMUM_SIMULATION_SPEED = 200f

private const val MINIMUM_SIMULATION_SPEED = 0f

private const val CONFIDENCE_SLIDER_TAG = "settings_minimum_confidence"

/**
 * Minute counts used both as chip values and as arguments to the minutes string.
 */
private const val ONE_MINUTE = 1

private const val THREE_MINUTES = 3

private const val FIVE_MINUTES = 5

private const val TEN_MINUTES = 10

/**
 * Bounds of the speech-rate slider. Committed values are snapped to twentieths, which land exactly
 * on its 0.05 stops.
 */
private const val MINIMUM_SPEECH_RATE = 0.85f

private const val MAXIMUM_SPEECH_RATE = 1.2f

private const val PERCENT_MULTIPLIER = 100f

/**
 * 39 interior stops make 40 intervals over 0..200, so the simulated speed moves in steps of 5.
 */
private const val SIMULATION_SPEED_SLIDER_STEPS = 39

/**
 * Kept as a Double so a Float slider value multiplied by it becomes a Double. The value is scaled
 * to twentieths, rounded to an integer and divided back. For example, 0.7500001f gives 15.000002,
 * then 15, then 0.75.
 */
private const val SLIDER_ROUNDING_FACTOR = 20.0

// Builds the list items of the settings screen: the header, then one item per visible section,
// and the debug options when they are enabled.
internal fun LazyListScope.settingsItems(
    uiState: SettingsUiState,
    onBackClick: () -> Unit,
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
    onAction: (SettingsAction) -> Unit,
) {
    // The header has a fixed key and is emitted unconditionally, so the loading and save-error
    // feedback stay at the top whatever sections the state lists.
    item(key = "header") {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
            SettingsScreenHeader(
                title = stringResource(R.string.settings_title),
                modifier = Modifier.fillMaxWidth(),
                onBackClick = onBackClick,
            )
            Text(
                text = stringResource(R.string.settings_description),
                style = NextLimitTypography.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            SettingsFeedback(uiState = uiState)
        }
    }
    // A section appears only if uiState.sections contains it, and always in the order written
    // here, not in the order of that collection. String keys give each item a stable identity when
    // other sections appear or disappear.
    if (uiState.sections.contains(SettingsSection.CREDITS)) {
        item(key = "CREDITS") {
            PremiumCard(modifier = Modifier.fillMaxWidth()) {
                // Credits is a single arrow row placed straight into a card, without the titled
                // group that the other navigation sections get.
                creditsItem(controlsEnabled, onSectionClick)
            }
        }
    }
    if (uiState.sections.contains(SettingsSection.ANNOUNCEMENTS)) {
        item(key = "ANNOUNCEMENTS") {
            AnnouncementsSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.AUDIO)) {
        item(key = "AUDIO") {
            AudioSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.DRIVING)) {
        item(key = "DRIVING") {
            DrivingSettings(uiState, controlsEnabled, onAction)
        }
    }
    if (uiState.sections.contains(SettingsSection.MAP_DATA)) {
        item(key = "MAP_DATA") {
            // Shows the language from the stored speech preference and opens the map-data section.
            // Unlike its neighbours, it is not passed controlsEnabled.
            MapSettings(
                language = uiState.preferences.speechLanguage,
                onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.MAP_DATA) } },
            )
        }
    }
    if (uiState.sections.contains(SettingsSection.PRIVACY)) {
        // Read-only rows, with no action, so controlsEnabled has nothing to disable here.
        item(key = "PRIVACY") {
            PrivacySettings()
        }
    }
    if (uiState.sections.contains(SettingsSection.DIAGNOSTICS)) {
        item(key = "DIAGNOSTICS") {
            diagnosticsItem(controlsEnabled, onSectionClick)
        }
    }
    if (uiState.sections.contains(SettingsSection.ABOUT)) {
        item(key = "ABOUT") {
            aboutItem(controlsEnabled, onSectionClick)
        }
    }
    // Debug options depend on their own flag, not on uiState.sections, and come after every
    // section.
    if (uiState.debugOptionsVisible) {
        item(key = "debug") {
            DebugSettings(uiState, controlsEnabled, onAction)
        }
    }
}

@Composable
private fun ColumnScope.creditsItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    SettingsRow(
        stringResource(R.string.credits_title),
        Modifier.fillMaxWidth(),
        stringResource(R.string.about_credits_description),
        controlsEnabled,
        remember(onSectionClick) { { onSectionClick(SettingsSection.CREDITS) } },
    ) {
        // The arrow is decorative, hence the null content description. The row's title and
        // description carry the meaning.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
        )
    }
}

/**
 * Diagnostics and About share NavigationSettings and differ only in their strings and in the
 * section passed to onSectionClick.
 */
@Composable
private fun LazyItemScope.diagnosticsItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    NavigationSettings(
        title = stringResource(R.string.settings_diagnostics),
        description = stringResource(R.string.settings_diagnostics_description),
        rowTitle = stringResource(R.string.settings_diagnostics_open),
        rowDescription = stringResource(R.string.settings_diagnostics_open_description),
        enabled = controlsEnabled,
        onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.DIAGNOSTICS) } },
    )
}

@Composable
private fun LazyItemScope.aboutItem(
    controlsEnabled: Boolean,
    onSectionClick: (SettingsSection) -> Unit,
) {
    NavigationSettings(
        title = stringResource(R.string.settings_about),
        description = stringResource(R.string.settings_about_description),
        rowTitle = stringResource(R.string.settings_about_open),
        rowDescription = stringResource(R.string.settings_about_open_description),
        enabled = controlsEnabled,
        onClick = remember(onSectionClick) { { onSectionClick(SettingsSection.ABOUT) } },
    )
}

@Composable
private fun SettingsFeedback(uiState: SettingsUiState) {
    // Loading and save error are checked separately, so both lines can show at once. Each uses a
    // polite live region, so screen readers announce it when it appears without cutting off
    // current speech.
    if (uiState.isLoading) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { liveRegion = LiveRegionMode.Polite },
            horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(NextLimitSpacing.space16),
                strokeWidth = NextLimitDimensions.thinStroke,
            )
            Text(
                text = stringResource(R.string.settings_loading),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = NextLimitTypography.caption,
            )
        }
    }
    // Only whether saveError is present matters. The visible message is a fixed string resource,
    // not the error's own text.
    if (uiState.saveError != null) {
        Text(
            text = stringResource(R.string.settings_save_error),
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            color = MaterialTheme.colorScheme.error,
            style = NextLimitTypography.caption,
        )
    }
}

/**
 * Rows that depend on voice are enabled only when controls are enabled and voice announcements are
 * on. While disabled, they keep showing their stored values.
 */
@Composable
private fun AnnouncementsSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val announcementPolicy = uiState.preferences.announcementPolicy
    // The reductions, increases, reminder, interval, timing and confidence rows are gated by this
    // value; the developer-messages switch is not.
    val voiceEnabled = uiState.preferences.voiceAnnouncementsEnabled
    SettingsGroup(
        title = stringResource(R.string.settings_announcements),
        description = stringResource(R.string.settings_announcements_description),
    ) {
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
        // Developer messages have their own preference and stay editable even with voice
        // announcements off.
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
        // The interval chooser also needs the reminder switch on. Its label formats the stored
        // minutes directly, so a stored 2 is still shown through the minutes string while none of
        // the 1, 3, 5 and 10 chips is selected.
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
        // Timing is read from uiState.announcementTiming rather than from the policy. The three
        // chips cover every constant, as the exhaustive label() proves.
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
        // Receives the stored Double threshold. The slider edits a local copy, and only the
        // rounded value reaches onAction.
        ConfidenceSetting(
            storedValue = announcementPolicy.minimumConfidence.value,
            enabled = enabled && voiceEnabled,
            onValueCommitted = remember(onAction) {
                { onAction(SettingsAction.SetMinimumConfidence(it)) }
            },
        )
    }
}


@Composable
private fun AudioSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    val speechVoices =
        uiState.availableVoices.filter { it.language == preferences.speechLanguage }
    // Options are built from the filtered voices only and always start with the automatic entry,
    // so the chooser is never empty, even when no voice matches the language.
    val voiceOptions = speechVoiceOptions(speechVoices)
    val storedVoiceId = preferences.speechVoiceId
    // The stored voice only counts if it is still offered for the selected language.
    val validStoredVoiceId = storedVoiceId?.takeIf { storedId -> speechVoices.any { it.id == storedId } }

    SettingsGroup(
        title = stringResource(R.string.settings_audio),
        description = stringResource(R.string.settings_audio_description),
    ) {
        ChoiceSetting(
            title = stringResource(R.string.settings_audio_behavior_title),
            description = stringResource(R.string.settings_audio_behavior_description),
            currentValue = preferences.audioBehavior.label(),
            options = listOf(
                ChoiceOption(AudioBehavior.DUCK, AudioBehavior.DUCK.label()),
                ChoiceOption(AudioBehavior.PAUSE_MEDIA, AudioBehavior.PAUSE_MEDIA.label()),
            ),
            selected = preferences.audioBehavior,
            enabled = enabled,
            onSelected = { onAction(SettingsAction.SetAudioBehavior(it)) },
        )
        PreferenceDivider()
        // The label and the selected chip both resolve from validStoredVoiceId. A missing or stale
        // id becomes null, which equals the automatic option's value, so the automatic chip is
        // highlighted and its label shown. A chip sends its voice id, or null for automatic. The
        // chooser stays disabled while the voice catalogue loads.
        ChoiceSetting(
            title = stringResource(R.string.settings_speech_voice_title),
            description = stringResource(R.string.settings_speech_voice_description),
            currentValue = voiceOptions.firstOrNull { it.value == validStoredVoiceId }?.label
                ?: stringResource(R.string.settings_speech_voice_automatic),
            options = voiceOptions,
            selected = validStoredVoiceId,
            enabled = enabled && !uiState.isVoiceCatalogLoading,
            onSelected = { onAction(SettingsAction.SetSpeechVoice(it)) },
        )
        PreferenceDivider()
        ChoiceSetting(
            title = stringResource(R.string.settings_speech_style_title),
            description = stringResource(R.string.settings_speech_style_description),
            currentValue = preferences.speechStyle.label(),
            options = listOf(
                ChoiceOption(SpeechStyle.NORMAL, SpeechStyle.NORMAL.label()),
                ChoiceOption(SpeechStyle.CONCISE, SpeechStyle.CONCISE.label()),
            ),
            selected = preferences.speechStyle,
            enabled = enabled,
            onSelected = { onAction(SettingsAction.SetSpeechStyle(it)) },
        )
        PreferenceDivider()
        SpeechRateSetting(
            storedValue = preferences.speechRate,
            enabled = enabled,
            onValueCommitted = { onAction(SettingsAction.SetSpeechRate(it)) },
        )
        PreferenceDivider()
        // Testing needs both the general enabled flag and canTestVoice from the state. The outcome
        // comes back as voiceTestStatus and is shown in the caption below.
        SecondaryDriveButton(
            text = stringResource(R.string.settings_test_voice),
            onClick = { onAction(SettingsAction.TestVoice) },
            enabled = enabled && uiState.canTestVoice,
            modifier = Modifier.fillMaxWidth(),
        )
        // The caption always shows text: IDLE maps to the example resource and each other status
        // to its own message, announced politely as it changes.
        Text(
            text = uiState.voiceTestStatus.description(),
            style = NextLimitTypography.caption,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = NextLimitSpacing.space8)
                .semantics {
                    liveRegion = LiveRegionMode.Polite
                },
        )
    }
}

/**
 * Wraps the driving switches in a group. They live in a ColumnScope extension because
 * SettingsGroup's content lambda runs in the card's column scope.
 */
@Composable
private fun DrivingSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    SettingsGroup(
        title = stringResource(R.string.settings_driving),
        description = stringResource(R.string.settings_driving_description),
    ) {
        DrivingSettingsContent(
            preferences = preferences,
            enabled = enabled,
            onAction = onAction,
        )
    }
}

/**
 * Five independent switches, none gated by another preference. Each sends the negated checked
 * value through its own action.
 */
@Composable
private fun ColumnScope.DrivingSettingsContent(
    preferences: UserPreferences,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_keep_screen_on_title),
        description = stringResource(R.string.settings_keep_screen_on_description),
        checked = preferences.keepDrivingScreenOn,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetKeepDrivingScreenOn(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_extra_dim_title),
        description = stringResource(R.string.settings_extra_dim_description),
        checked = preferences.extraDimEnabled,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetExtraDimEnabled(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_auto_open_title),
        description = stringResource(R.string.settings_auto_open_description),
        checked = preferences.autoOpenDrivingScreen,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetAutoOpenDrivingScreen(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_show_road_title),
        description = stringResource(R.string.settings_show_road_description),
        checked = preferences.showCurrentRoad,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetShowCurrentRoad(checked)) }
        },
    )
    PreferenceDivider()
    PreferenceSwitchRow(
        title = stringResource(R.string.settings_critical_haptic_title),
        description = stringResource(R.string.settings_critical_haptic_description),
        checked = preferences.hapticOnCriticalError,
        enabled = enabled,
        onCheckedChange = remember(onAction) {
            { checked -> onAction(SettingsAction.SetHapticOnCriticalError(checked)) }
        },
    )
}

@Composable
private fun MapSettings(
    language: SpeechLanguage,
    onClick: () -> Unit,
) {
    // The speech language's name is localized to the device's default locale, read on each
    // composition. The row shows the language's flag emoji followed by that name.
    val displayLocale = Locale.getDefault()
    SettingsGroup(
        title = stringResource(R.string.settings_map_data),
        description = stringResource(R.string.settings_map_data_description),
    ) {
        PreferenceInfoRow(
            title = stringResource(R.string.settings_application_language_title),
            description = stringResource(R.string.settings_application_language_description),
            value = "${language.flagEmoji} ${language.displayName(displayLocale)}",
        )
        PreferenceDivider()
        // Navigation row into map data. It is given an onClick but no enabled value.
        SettingsRow(
            title = stringResource(R.string.settings_map_manage_title),
            modifier = Modifier.fillMaxWidth(),
            description = stringResource(R.string.settings_map_manage_description),
            onClick = onClick,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
            )
        }
    }
}

/**
 * All three rows show fixed string resources. Nothing here reads state or sends actions.
 */
@Composable
internal fun PrivacySettings() {
    SettingsGroup(
        title = stringResource(R.string.settings_privacy),
        description = stringResource(R.string.settings_privacy_description),
    ) {
        PreferenceInfoRow(
            title = stringResource(R.string.settings_location_title),
            description = stringResource(R.string.settings_location_description),
            value = stringResource(R.string.settings_location_value),
        )
        PreferenceDivider()
        PreferenceInfoRow(
            title = stringResource(R.string.settings_map_source_title),
            description = stringResource(R.string.settings_map_source_description),
            value = stringResource(R.string.settings_map_source_value),
        )
        PreferenceDivider()
        PreferenceInfoRow(
            title = stringResource(R.string.settings_analytics_title),
            description = stringResource(R.string.settings_analytics_description),
            value = stringResource(R.string.settings_disabled),
        )
    }
}

/**
 * Shared group with one arrow row, used by Diagnostics and About. The enabled value, fed from
 * controlsEnabled, is forwarded to the row.
 */
@Composable
private fun NavigationSettings(
    title: String,
    description: String,
    rowTitle: String,
    rowDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    SettingsGroup(title, description) {
        SettingsRow(
            title = rowTitle,
            modifier = Modifier.fillMaxWidth(),
            description = rowDescription,
            enabled = enabled,
            onClick = onClick,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
            )
        }
    }
}

/**
 * Shown only when debugOptionsVisible is set. The fake-provider switch, the simulated-speed slider
 * and the overlay switch each write their own debug preference.
 */
@Composable
private fun DebugSettings(
    uiState: SettingsUiState,
    enabled: Boolean,
    onAction: (SettingsAction) -> Unit,
) {
    val preferences = uiState.preferences
    SettingsGroup(
        title = stringResource(R.string.settings_debug),
        description = stringResource(R.string.settings_debug_description),
    ) {
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_debug_fake_provider_title),
            description = stringResource(R.string.settings_debug_fake_provider_description),
            checked = preferences.debugFakeProviderEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) { { checked -> onAction(SettingsAction.SetDebugFakeProviderEnabled(checked)) } },
        )
        PreferenceDivider()
        // The stored speed is an Int. The slider edits a Float copy and commits it rounded to a
        // whole number.
        SimulationSpeedSetting(
            storedValue = preferences.debugSimulationSpeedKph,
            enabled = enabled,
            onValueCommitted = remember(onAction) { { kph -> onAction(SettingsAction.SetDebugSimulationSpeedKph(kph)) } },
        )
        PreferenceDivider()
        PreferenceSwitchRow(
            title = stringResource(R.string.settings_debug_overlay_title),
            description = stringResource(R.string.settings_debug_overlay_description),
            checked = preferences.debugDiagnosticOverlayEnabled,
            enabled = enabled,
            onCheckedChange = remember(onAction) { { checked -> onAction(SettingsAction.SetDebugDiagnosticOverlayEnabled(checked)) } },
        )
    }
}

// Section header, caption and a full-width card holding the group's rows.
@Composable
private fun SettingsGroup(
    title: String,
    description: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
        SectionHeader(title = title)
        Text(
            text = description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        PremiumCard(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/**
 * The whole row is the click target. Tapping sends the negation of checked, and the switch changes
 * only once the new preference flows back in as checked.
 */
@Composable
private fun PreferenceSwitchRow(
    title: String,
    description: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The same text appears beside the switch and serves as the switch's state description, so the
    // spoken state matches the visible one.
    val currentValue =
        if (checked) {
            stringResource(R.string.settings_enabled)
        } else {
            stringResource(R.string.settings_inactive)
        }
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        enabled = enabled,
        onClick = { onCheckedChange(!checked) },
        trailingContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CurrentValueText(currentValue)
                // The switch carries the row title as its content description, so an accessibility
                // focus on it names the setting it shows.
                Switch(
                    checked = checked,
                    // Null on purpose: the row's onClick toggles the value; the switch only
                    // displays it.
                    onCheckedChange = null,
                    modifier =
                        Modifier.semantics {
                            contentDescription = title
                            stateDescription = currentValue
                        },
                    enabled = enabled,
                )
            }
        },
    )
}

/// Read-only preference row: title, description and the current value shown as the row's
/// trailing content. The row is not clickable.
@Composable
fun PreferenceInfoRow(
    title: String,
    description: String,
    value: String,
) {
    // No onClick or enabled is passed, so both come from SettingsRow's defaults.
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        trailingContent = { CurrentValueText(value) },
    )
}

/**
 * Shared styling for every current-value label: switch states, chooser values, slider readouts and
 * info-row values.
 */
@Composable
internal fun CurrentValueText(value: String) =
    Text(
        text = value,
        style = NextLimitTypography.status,
        color = MaterialTheme.colorScheme.primary,
    )

/**
 * Generic over the option value type. A chip counts as selected when its value equals selected, so
 * null works as a value, as with the automatic voice. This emits two siblings into the caller's
 * column: a header row showing currentValue, with no onClick passed, then the chips.
 */
@Composable
private fun <T> ChoiceSetting(
    title: String,
    description: String,
    currentValue: String,
    options: List<ChoiceOption<T>>,
    selected: T,
    enabled: Boolean,
    onSelected: (T) -> Unit,
) {
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        enabled = enabled,
    ) {
        CurrentValueText(currentValue)
    }

    // Chips scroll sideways instead of wrapping, so a long voice list stays on one line. Each chip
    // is at least the minimum touch-target height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        verticalAlignment = Alignment.Top,
    ) {
        // Tapping the chip that is already selected still calls onSelected with the same value;
        // repeats are not filtered here.
        options.forEach { option ->
            FilterChip(
                selected = option.value == selected,
                onClick = { onSelected(option.value) },
                label = { Text(option.label) },
                modifier = Modifier.heightIn(min = NextLimitDimensions.minimumTouchTarget),
                enabled = enabled,
            )
        }
    }
}

/**
 * A local float mirrors the stored Double. A drag changes only this state, so the percent label
 * updates live, and nothing is sent until the gesture ends.
 */
@Composable
private fun ConfidenceSetting(
    storedValue: Double,
    enabled: Boolean,
    onValueCommitted: (Double) -> Unit,
) {
    // Keyed on storedValue. When a committed value returns as a new stored value, the state is
    // rebuilt from it, and a change arriving mid-drag replaces the local position.
    val sliderValue = remember(storedValue) {
        mutableFloatStateOf(storedValue.toFloat())
    }

    // For example, a drag ending at 0.7000001f gives 14.000002, which rounds to 14 and is
    // committed as 0.7. During the drag, the label shows 70 through confidencePercent.
    SliderSetting(
        title = stringResource(R.string.settings_confidence_title),
        description = stringResource(R.string.settings_confidence_description),
        currentValue = stringResource(
            R.string.settings_percent_value,
            sliderValue.floatValue.confidencePercent(),
        ),
        value = sliderValue.floatValue,
        valueRange = MINIMUM_CONFIDENCE..MAXIMUM_CONFIDENCE,
        steps = CONFIDENCE_SLIDER_STEPS,
        enabled = enabled,
        testTag = "settings_minimum_confidence",
        onValueChange = { sliderValue.floatValue = it },
        onValueChangeFinished = {
            // Snap the committed value to steps of 0.05.
            val rounded = (sliderValue.floatValue * SLIDER_ROUNDING_FACTOR).roundToInt() / SLIDER_ROUNDING_FACTOR
            onValueCommitted(rounded)
        },
    )
}

/**
 * Uses the same local-copy pattern as the confidence slider, over 0.85..1.2 in stops of 0.05.
 */
@Composable
private fun SpeechRateSetting(
    storedValue: Double,
    enabled: Boolean,
    onValueCommitted: (Double) -> Unit
) {
    // Delegated state keyed on storedValue, so a new stored rate resets both the slider position
    // and its label.
    var live by remember(storedValue) { mutableFloatStateOf(storedValue.toFloat()) }
    // The live Float goes unformatted into the value string. On release it is snapped to
    // twentieths: for example, 1.0500001f becomes 21 and is committed as 1.05.
    SliderSetting(
        title = stringResource(R.string.settings_speech_rate_title),
        description = stringResource(R.string.settings_speech_rate_description),
        currentValue = stringResource(R.string.settings_speech_rate_value, live),
        value = live,
        valueRange = MINIMUM_SPEECH_RATE..MAXIMUM_SPEECH_RATE,
        steps = SPEECH_RATE_SLIDER_STEPS,
        enabled = enabled,
        testTag = "settings_speech_rate",
        onValueChange = { live = it },
        onValueChangeFinished = {
            val twentieth = (live * SLIDER_ROUNDING_FACTOR).roundToInt()
            onValueCommitted(twentieth / SLIDER_ROUNDING_FACTOR)
        }
    )
}

@Composable
private fun SimulationSpeedSetting(
    storedValue: Int,
    enabled: Boolean,
    onValueCommitted: (Int) -> Unit
) {
    // Keyed on storedValue like the other sliders, so a new stored speed resets the local
    // position.
    var live by remember(storedValue) { mutableFloatStateOf(storedValue.toFloat()) }
    // The label and the commit both round the live Float, so a slider resting at 125.00001f reads
    // and commits as 125.
    SliderSetting(
        title = stringResource(R.string.settings_debug_speed_title),
        description = stringResource(R.string.settings_debug_speed_description),
        currentValue = stringResource(R.string.settings_speed_value, live.roundToInt()),
        value = live,
        valueRange = MINIMUM_SIMULATION_SPEED..MAXIMUM_SIMULATION_SPEED,
        steps = SIMULATION_SPEED_SLIDER_STEPS,
        enabled = enabled,
        testTag = "settings_simulation_speed",
        onValueChange = { live = it },
        onValueChangeFinished = { onValueCommitted(live.roundToInt()) }
    )
}

/**
 * Lays out a header row with the formatted value and a full-width slider as two siblings in the
 * caller's column. onValueChange fires repeatedly during a drag and onValueChangeFinished once at
 * its end, which is where callers commit.
 */
@Composable
private fun SliderSetting(
    title: String,
    description: String,
    currentValue: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    enabled: Boolean,
    testTag: String,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit
) {
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        enabled = enabled,
        trailingContent = {
            CurrentValueText(currentValue)
        }
    )
    // The test tag lets UI tests find each slider. With mergeDescendants = false the slider stays
    // its own accessibility node, described by the title and the same formatted value as the
    // header.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                contentDescription = title
                stateDescription = currentValue
            },
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished
    )
}

/**
 * Padded divider placed between the rows inside a card.
 */
@Composable
private fun PreferenceDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(vertical = NextLimitSpacing.space4),
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

/**
 * A when over the enum must be exhaustive, so adding a constant stops compilation until it gets a
 * label here. The same holds for the other label functions and for VoiceTestStatus.description.
 */
@Composable
private fun AnnouncementTiming.label(): String = when (this) {
    AnnouncementTiming.EARLY -> stringResource(R.string.settings_timing_early)
    AnnouncementTiming.BALANCED -> stringResource(R.string.settings_timing_balanced)
    AnnouncementTiming.LATE -> stringResource(R.string.settings_timing_late)
}

@Composable
private fun AudioBehavior.label(): String = when (this) {
    AudioBehavior.DUCK -> stringResource(R.string.settings_audio_duck)
    AudioBehavior.PAUSE_MEDIA -> stringResource(R.string.settings_audio_pause)
}

@Composable
private fun SpeechStyle.label(): String = when (this) {
    SpeechStyle.NORMAL -> stringResource(R.string.settings_speech_normal)
    SpeechStyle.CONCISE -> stringResource(R.string.settings_speech_concise)
}

// The automatic choice comes first, followed by the sorted voices numbered from 1.
@Composable
private fun speechVoiceOptions(voices: List<SpeechVoice>): List<ChoiceOption<String?>> {
    val automatic = stringResource(R.string.settings_speech_voice_automatic)
    return buildList {
        // The automatic entry has a null value, matching the null that AudioSettings uses when no
        // valid voice is stored.
        add(ChoiceOption(value = null, label = automatic))
        // Voices with requiresNetwork false sort before those with true, then by language tag.
        // Numbering counts across the whole sorted list, so two local voices and one network voice
        // get 1, 2 and 3. Two voices with the same tag still get different numbers.
        voices.sortedWith(compareBy(SpeechVoice::requiresNetwork, SpeechVoice::languageTag))
            .forEachIndexed { index, voice ->
                val labelResource = if (voice.requiresNetwork) {
                    R.string.settings_speech_voice_network
                } else {
                    R.string.settings_speech_voice_local
                }
                add(
                    ChoiceOption(
                        value = voice.id,
                        label = stringResource(
                            labelResource,
                            index + 1,
                            voice.languageTag
                        )
                    )
                )
            }
    }
}

/**
 * Maps every VoiceTestStatus to one caption resource. IDLE uses the example resource rather than a
 * status message, and DRIVING_ACTIVE has its own message.
 */
@Composable
private fun VoiceTestStatus.description(): String = stringResource(
    when (this) {
        VoiceTestStatus.IDLE -> R.string.settings_test_voice_example
        VoiceTestStatus.INITIALIZING -> R.string.settings_test_voice_initializing
        VoiceTestStatus.SPEAKING -> R.string.settings_test_voice_speaking
        VoiceTestStatus.SUCCESS -> R.string.settings_test_voice_success
        VoiceTestStatus.ERROR -> R.string.settings_test_voice_error
        VoiceTestStatus.DRIVING_ACTIVE -> R.string.settings_test_voice_driving_active
    }
)
