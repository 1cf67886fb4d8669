/*
 * Runs onboarding as a series of stateless step views driven by one view model. OnboardingRoute
 * collects the view model's state with the lifecycle and also collects its one-off events. It
 * turns those events into a language change, the location permission dialog, the app's system
 * settings page or the finish callback. Permission results and every resume send the current
 * rationale flag back to the view model, which decides the resulting status. OnboardingScreen then
 * draws a progress bar, the current step in a scrolling area, and a primary button whose label and
 * enabled state depend on the step.
 */
package com.galreto.nextlimit.feature.onboarding

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.core.app.ActivityCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import com.galreto.nextlimit.core.model.SpeechLanguage
import java.util.Locale

/**
 * Fine and coarse are requested together, so the system dialog can offer an approximate-only
 * grant, while the location step enables Continue only once the status is PRECISE.
 */
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/**
 * Connects OnboardingViewModel to the stateless screen; navigation and locale changes leave only
 * through the three callbacks the caller supplies.
 */
@Composable
fun OnboardingRoute(
    onFinish: () -> Unit,
    onManageOfflineMaps: () -> Unit,
    onChangeLanguage: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Null when the composition is not hosted by an activity, and the rationale check then returns
    // false.
    val activity = LocalActivity.current
    // With no grant, the rationale flag tells a refusal that may be asked again from a permanent one.
    val shouldShowRationale = {
        activity != null &&
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // The launcher registers again whenever its contract changes, which would drop a pending
    // result, so one contract instance is kept.
    val permissionContract = remember { ActivityResultContracts.RequestMultiplePermissions() }
    // The grant map in the result is not used; only the rationale flag, read after the dialog
    // closes, reaches the view model.
    val permissionLauncher = rememberLauncherForActivityResult(permissionContract) {
        viewModel.onLocationPermissionResult(shouldShowRationale())
    }

    // Keyed on the view model, so the collector starts once per view model instance and is
    // cancelled when the route leaves the composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is OnboardingEvent.ApplyLanguage -> onChangeLanguage(event.languageTag)
                // The launcher registered above receives the answer and passes it on through
                // onLocationPermissionResult.
                OnboardingEvent.RequestLocationPermission -> permissionLauncher.launch(LOCATION_PERMISSIONS)
                // Opens this app's details page in system settings. NEW_TASK lets the start
                // succeed when the composition's context is not an activity.
                OnboardingEvent.OpenApplicationSettings -> context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                // Leaving onboarding is up to the caller; the view model only signals that it is
                // done.
                OnboardingEvent.Completed -> onFinish()
            }
        }
    }
    // A grant changed in the system settings is read again when the screen comes back.
    LifecycleResumeEffect(viewModel) {
        // Also runs on the first resume, so the status is read as soon as the screen opens.
        viewModel.refreshLocationPermission(shouldShowRationale())
        // Nothing is acquired on resume, so nothing needs to be released on pause.
        onPauseOrDispose { }
    }

    // Every value comes from uiState and every action goes to a view model method, so the screen
    // keeps no onboarding state of its own.
    OnboardingScreen(
        uiState = uiState,
        onNext = viewModel::onContinue,
        onBack = viewModel::onBack,
        onRequestLocationPermission = viewModel::onLocationPermissionRequest,
        onSkipLocation = viewModel::onContinueWithoutLocation,
        onAudioBehaviorChanged = viewModel::onAudioBehaviorSelected,
        modifier = modifier,
        onLanguageSelected = viewModel::onLanguageSelected,
        onVoiceSelected = viewModel::onVoiceSelected,
        onEssentialOptionChanged = viewModel::onEssentialOptionChanged,
        onTestVoice = viewModel::onTestVoice,
        onManageOfflineMaps = onManageOfflineMaps,
    )
}

/**
 * Draws one onboarding step from uiState alone. Callbacks with defaults do nothing when left out;
 * the last five are used only on the language, voice and map steps.
 */
@Composable
fun OnboardingScreen(
    uiState: OnboardingUiState,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onRequestLocationPermission: () -> Unit,
    onSkipLocation: () -> Unit,
    onAudioBehaviorChanged: (AudioBehavior) -> Unit,
    modifier: Modifier = Modifier,
    onLanguageSelected: (SpeechLanguage) -> Unit = {},
    onVoiceSelected: (String?) -> Unit = {},
    onEssentialOptionChanged: (OnboardingEssentialOption, Boolean) -> Unit = { _, _ -> },
    onTestVoice: () -> Unit = {},
    onManageOfflineMaps: () -> Unit = {},
) {
    // Every step-dependent choice below reads this one value.
    val step = uiState.step
    // System back returns to the previous step; on the first step it leaves the screen.
    BackHandler(enabled = step != OnboardingStep.LANGUAGE, onBack = onBack)
    // Resolved here because the semantics block below is not composable and cannot call
    // stringResource.
    val progressDescription = stringResource(R.string.onboarding_progress)
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(NextLimitSpacing.space24),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
    ) {
        // Progress counts the current step as done. With seven steps the first shows 1/7, about
        // 0.14, and the last shows 7/7, so the bar is never empty.
        LinearProgressIndicator(
            progress = { (step.ordinal + 1f) / OnboardingStep.entries.size },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = progressDescription },
        )
        // weight(1f) gives this column the height left between the bar and the button, which keeps
        // the button pinned at the bottom while long steps scroll inside it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
        ) {
            // Exhaustive over OnboardingStep with no else, so a new step fails to compile until it
            // gets content here.
            when (step) {
                OnboardingStep.LANGUAGE -> LanguageStep(uiState, onLanguageSelected)
                OnboardingStep.ANTICIPATION -> StepIntro(R.string.onboarding_anticipation_title, R.string.onboarding_anticipation_body)
                OnboardingStep.PARALLEL_USE -> ParallelUseStep()
                OnboardingStep.LOCATION -> LocationStep(uiState.locationPermissionStatus, onRequestLocationPermission, onSkipLocation)
                OnboardingStep.VOICE_TEST ->
                    VoiceStep(uiState, onVoiceSelected, onAudioBehaviorChanged, onEssentialOptionChanged, onTestVoice)
                OnboardingStep.MAP_DATA -> MapDataStep(uiState.installedMaps, onManageOfflineMaps)
                OnboardingStep.READY -> ReadyStep(uiState.locationPermissionStatus)
            }
        }
        // Continue follows the view model's rules: a chosen language, and precise location on the
        // location step.
        PrimaryDriveButton(
            text = stringResource(
                when (step) {
                    // The first step confirms the language and the last starts the app; every
                    // other step shows Continue.
                    OnboardingStep.LANGUAGE -> R.string.onboarding_language_validate
                    OnboardingStep.READY -> R.string.onboarding_start
                    else -> R.string.onboarding_continue
                },
            ),
            onClick = onNext,
            modifier = Modifier.fillMaxWidth(),
            enabled = when (step) {
                // Continue stays disabled until a language has been picked.
                OnboardingStep.LANGUAGE -> uiState.languageSelected
                // Only a precise grant passes; approximate or refused users move on through the
                // skip link in LocationStep instead.
                OnboardingStep.LOCATION -> uiState.locationPermissionStatus == LocationPermissionStatus.PRECISE
                // Disabled while completion is in progress, so Start cannot be tapped a second
                // time meanwhile.
                OnboardingStep.READY -> !uiState.isCompleting
                else -> true
            },
        )
    }
}

/**
 * Opening title and body of a step, both given as string resource ids.
 */
@Composable
private fun StepIntro(titleRes: Int, bodyRes: Int) {
    Text(text = stringResource(titleRes), style = NextLimitTypography.roadName, color = MaterialTheme.colorScheme.onBackground)
    Text(text = stringResource(bodyRes), style = NextLimitTypography.body, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The voice test status is the one caller that passes its own color.
 */
@Composable
private fun Caption(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Text(text = text, style = NextLimitTypography.caption, color = color)
}

/**
 * Shows the product name, the language explanation and one radio row per SpeechLanguage, marking
 * the row equal to uiState.speechLanguage.
 */
@Composable
private fun LanguageStep(
    uiState: OnboardingUiState,
    onLanguageSelected: (SpeechLanguage) -> Unit,
) {
    // The device locale names every language, so labels and order follow the system language, not
    // the chosen speech language.
    val displayLocale = Locale.getDefault()
    Text(text = stringResource(R.string.onboarding_product_name), style = NextLimitTypography.distanceDisplay)
    Caption(stringResource(R.string.onboarding_tagline))
    StepIntro(R.string.onboarding_language_title, R.string.onboarding_language_body)
    Text(text = stringResource(R.string.onboarding_language_choose), style = NextLimitTypography.status)
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        // Sorted by the localized display name in plain String order, so the list order differs
        // between device locales.
        SpeechLanguage.entries.sortedBy { it.displayName(displayLocale) }.forEach { language ->
            ChoiceRow(
                label = "${language.flagEmoji} ${language.displayName(displayLocale)}",
                selected = language == uiState.speechLanguage,
                onClick = { onLanguageSelected(language) },
            )
        }
    }
    // Extra hint shown below the list on every visit to this step.
    Caption(stringResource(R.string.onboarding_language_hint))
}

/**
 * Static page: the intro plus three bulleted strings, with no state or callbacks.
 */
@Composable
private fun ParallelUseStep() {
    StepIntro(R.string.onboarding_parallel_title, R.string.onboarding_parallel_body)
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        // Each id becomes one line prefixed with a bullet character.
        listOf(
            R.string.onboarding_parallel_navigation,
            R.string.onboarding_parallel_maps,
            R.string.onboarding_parallel_music,
        ).forEach { item ->
            Text(text = "• ${stringResource(item)}", style = NextLimitTypography.body)
        }
    }
}

/**
 * Shows the permission status in a card and offers the action that fits it: ask, ask again, open
 * settings, or continue without location.
 */
@Composable
private fun LocationStep(
    status: LocationPermissionStatus,
    onRequestLocationPermission: () -> Unit,
    onSkipLocation: () -> Unit,
) {
    StepIntro(R.string.onboarding_location_title, R.string.onboarding_location_body)
    // Exhaustive over the five statuses; each one maps to a title and a detail string.
    val (statusTitle, statusDetail) = when (status) {
        LocationPermissionStatus.NOT_REQUESTED ->
            R.string.onboarding_location_not_requested to R.string.onboarding_location_not_requested_detail
        LocationPermissionStatus.PRECISE ->
            R.string.onboarding_location_precise to R.string.onboarding_location_precise_detail
        LocationPermissionStatus.APPROXIMATE ->
            R.string.onboarding_location_approximate to R.string.onboarding_location_approximate_detail
        LocationPermissionStatus.DENIED ->
            R.string.onboarding_location_denied to R.string.onboarding_location_denied_detail
        LocationPermissionStatus.PERMANENTLY_DENIED ->
            R.string.onboarding_location_permanently_denied to R.string.onboarding_location_permanently_denied_detail
    }
    // A polite live region makes screen readers announce the new status when the dialog or
    // settings return, without cutting off speech already in progress.
    PremiumCard(modifier = Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite }) {
        Text(text = stringResource(statusTitle), style = NextLimitTypography.status)
        Caption(stringResource(statusDetail))
    }
    // Always shown, whatever the status.
    Caption(stringResource(R.string.onboarding_location_no_background))
    // Hidden once precise location is granted, since nothing is left to ask for.
    if (status != LocationPermissionStatus.PRECISE) {
        // A permanent refusal can only be lifted in the system settings; the view model opens them.
        SecondaryDriveButton(
            text = stringResource(
                when (status) {
                    // NOT_REQUESTED asks for the first time, and PERMANENTLY_DENIED shows the
                    // settings label. APPROXIMATE and DENIED both show the retry label.
                    LocationPermissionStatus.NOT_REQUESTED -> R.string.onboarding_location_authorize
                    LocationPermissionStatus.PERMANENTLY_DENIED -> R.string.onboarding_location_settings
                    else -> R.string.onboarding_location_retry
                },
            ),
            onClick = onRequestLocationPermission,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // The skip link appears only for APPROXIMATE, DENIED or PERMANENTLY_DENIED, so from
    // NOT_REQUESTED the only way forward is the authorize button.
    if (status != LocationPermissionStatus.NOT_REQUESTED && status != LocationPermissionStatus.PRECISE) {
        TextButton(onClick = onSkipLocation, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.onboarding_continue_without_location))
        }
    }
}

/**
 * Lets the user pick a voice and how other audio reacts, set the three essential options, and run
 * a voice test whose progress shows in the caption at the end.
 */
@Composable
private fun VoiceStep(
    uiState: OnboardingUiState,
    onVoiceSelected: (String?) -> Unit,
    onAudioBehaviorChanged: (AudioBehavior) -> Unit,
    onEssentialOptionChanged: (OnboardingEssentialOption, Boolean) -> Unit,
    onTestVoice: () -> Unit,
) {
    StepIntro(R.string.onboarding_voice_title, R.string.onboarding_voice_body)
    // Only voices of the chosen language are offered; the automatic choice is null.
    val voices = uiState.availableVoices.filter { it.language == uiState.speechLanguage }
    // Scrolls sideways so any number of voice chips fits on one line.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
    ) {
        // Selected when no voice id is stored, and disabled while the voice catalog is loading.
        FilterChip(
            selected = uiState.speechVoiceId == null,
            onClick = { onVoiceSelected(null) },
            label = { Text(stringResource(R.string.onboarding_voice_automatic)) },
            enabled = !uiState.isVoiceCatalogLoading,
        )
        // Chips are labelled by kind and position in the filtered list, not by voice name, so the
        // third voice of the language shows its kind followed by 3, and the numbers shift if the
        // catalog changes.
        voices.forEachIndexed { index, voice ->
            val kind = if (voice.requiresNetwork) R.string.onboarding_voice_network else R.string.onboarding_voice_local
            FilterChip(
                selected = uiState.speechVoiceId == voice.id,
                onClick = { onVoiceSelected(voice.id) },
                label = { Text("${stringResource(kind)} ${index + 1}") },
            )
        }
    }
    // Heading for the audio behavior choice below.
    Text(text = stringResource(R.string.onboarding_audio_behavior_title), style = NextLimitTypography.status)
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        // Each row sends its own AudioBehavior value, but the mark comes from
        // uiState.audioBehavior, so a tap shows only once the view model stores it.
        ChoiceRow(
            label = stringResource(R.string.onboarding_audio_duck),
            selected = uiState.audioBehavior == AudioBehavior.DUCK,
            onClick = { onAudioBehaviorChanged(AudioBehavior.DUCK) },
        )
        ChoiceRow(
            label = stringResource(R.string.onboarding_audio_pause),
            selected = uiState.audioBehavior == AudioBehavior.PAUSE_MEDIA,
            onClick = { onAudioBehaviorChanged(AudioBehavior.PAUSE_MEDIA) },
        )
    }
    // Each switch reports its option and the new checked value; the stored values live in the view
    // model.
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        OptionRow(R.string.onboarding_option_voice_announcements, uiState.voiceAnnouncementsEnabled) {
            onEssentialOptionChanged(OnboardingEssentialOption.VOICE_ANNOUNCEMENTS, it)
        }
        OptionRow(R.string.onboarding_option_keep_screen_on, uiState.keepDrivingScreenOn) {
            onEssentialOptionChanged(OnboardingEssentialOption.KEEP_DRIVING_SCREEN_ON, it)
        }
        OptionRow(R.string.onboarding_option_auto_open, uiState.autoOpenDrivingScreen) {
            onEssentialOptionChanged(OnboardingEssentialOption.AUTO_OPEN_DRIVING_SCREEN, it)
        }
    }
    // A test counts as running from initialization until speaking ends, and the button stays
    // disabled for that time, so a second test cannot be started from here.
    val testRunning = uiState.voiceTestStatus == VoiceTestStatus.INITIALIZING ||
        uiState.voiceTestStatus == VoiceTestStatus.SPEAKING
    SecondaryDriveButton(
        text = stringResource(R.string.onboarding_voice_test),
        onClick = onTestVoice,
        modifier = Modifier.fillMaxWidth(),
        enabled = !testRunning,
    )
    // Exhaustive over the five test statuses; only ERROR changes the text color.
    Caption(
        text = stringResource(
            when (uiState.voiceTestStatus) {
                VoiceTestStatus.IDLE -> R.string.onboarding_voice_idle
                VoiceTestStatus.INITIALIZING -> R.string.onboarding_voice_initializing
                VoiceTestStatus.SPEAKING -> R.string.onboarding_voice_speaking
                VoiceTestStatus.SUCCESS -> R.string.onboarding_voice_success
                VoiceTestStatus.ERROR -> R.string.onboarding_voice_error
            },
        ),
        color = if (uiState.voiceTestStatus == VoiceTestStatus.ERROR) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}

/**
 * Lists the installed maps, if there are any, and sends the user to offline map management.
 */
@Composable
private fun MapDataStep(
    installedMaps: List<InstalledMapSummary>,
    onManageOfflineMaps: () -> Unit,
) {
    StepIntro(R.string.onboarding_map_data_title, R.string.onboarding_map_data_body)
    // With no installed maps the card is left out, and only the texts and the button remain.
    if (installedMaps.isNotEmpty()) {
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            // listOfNotNull drops a missing flag or name, so a map without a flag shows just its
            // name, not "null".
            installedMaps.forEach { map ->
                Text(text = listOfNotNull(map.flag, map.name).joinToString(" "), style = NextLimitTypography.body)
            }
        }
    }
    // Data source note, shown whether or not any maps are installed.
    Caption(stringResource(R.string.onboarding_map_data_source))
    SecondaryDriveButton(
        text = stringResource(R.string.onboarding_map_data_action),
        onClick = onManageOfflineMaps,
        modifier = Modifier.fillMaxWidth(),
    )
    Caption(stringResource(R.string.onboarding_map_data_hint))
}

/**
 * Closing page; it adds the without-location caption whenever location is not precise, including
 * an approximate grant.
 */
@Composable
private fun ReadyStep(locationStatus: LocationPermissionStatus) {
    StepIntro(R.string.onboarding_ready_title, R.string.onboarding_ready_body)
    if (locationStatus != LocationPermissionStatus.PRECISE) {
        Caption(stringResource(R.string.onboarding_ready_without_location))
    }
}

/**
 * The whole row is the radio target. selectable gives it the RadioButton role and the click, and
 * the button itself takes no clicks, so screen readers meet one control.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = NextLimitDimensions.minimumTouchTarget)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onClick null the circle is display only, and the row handles the tap.
        RadioButton(selected = selected, onClick = null)
        Text(text = label, style = NextLimitTypography.body)
    }
}

/**
 * Same pattern for switches: the row is toggleable with the Switch role and reports the flipped
 * value, while the Switch only displays it.
 */
@Composable
private fun OptionRow(labelRes: Int, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = NextLimitDimensions.minimumTouchTarget)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the switch to the end of the row and lets long labels wrap.
        Text(text = stringResource(labelRes), style = NextLimitTypography.body, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
