/*
 * Renders the full-screen driving view from a DrivingUiState collected from DrivingViewModel.
 * DrivingRoute wires up the view model and the keep-screen-on flag. DrivingScreen owns the
 * report-dialog flag and the error haptics, and ResponsiveDrivingContent measures the space left
 * after system insets to pick a portrait or landscape arrangement and a sign size. Both
 * arrangements compose the same sections: the current limit sign, the upcoming limit, then either
 * a community confirmation card or the deceleration, road-work, safety-zone and following-change
 * lines, then announcement feedback, status and a stop button. State flows down as parameters, and
 * user actions flow back up as callbacks to the view model or to navigation lambdas. Zero or
 * negative limits count as unknown, and on-screen distances switch from metres to kilometres at
 * 1,000 metres.
 */
package com.galreto.nextlimit.feature.driving

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitColors
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.SpeedLimitSign
import com.galreto.nextlimit.core.designsystem.SpeedLimitSignState
import com.galreto.nextlimit.core.designsystem.StatusDot
import com.galreto.nextlimit.core.designsystem.StatusTone
import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.feature.dashboard.UpcomingEmphasis
import kotlinx.coroutines.delay

/**
 * Caps how many entries FollowingChangesSection draws from followingChanges; any further entries
 * in the list are ignored on screen.
 */
private const val MAXIMUM_DISPLAYED_FOLLOWING_CHANGES = 2
/**
 * How long the announcement-completed banner stays visible before it starts fading out; it is not
 * private, unlike the other timing constants here.
 */
const val ANNOUNCEMENT_FEEDBACK_DURATION_MILLIS = 1_800L
/**
 * Fade-in and fade-out length for the announcement banner, in milliseconds, added on top of the
 * visible time above.
 */
private const val FEEDBACK_FADE_DURATION_MILLIS = 250
/**
 * Shared duration for the fade and scale used when the current-limit sign changes, so enter and
 * exit run in lockstep.
 */
private const val LIMIT_TRANSITION_DURATION_MILLIS = 300
/**
 * Threshold and divisor for distance formatting: values at or above it are shown as kilometres
 * (for example 1,800 becomes 1.8), and values below it are shown as whole metres.
 */
private const val METERS_PER_KILOMETER = 1000

/**
 * Stateful entry point: collects the view model's state with lifecycle awareness and hands it to
 * the stateless DrivingScreen, which keeps that composable usable from previews.
 */
@Composable
internal fun DrivingRoute(
    onStopSession: () -> Unit,
    onStopped: () -> Unit,
    onDashboardClick: () -> Unit,
    viewModel: DrivingViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen is not updated in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The host View is needed because keepScreenOn is a View flag rather than Compose state.
    val view = LocalView.current
    // Applies the keep-screen-on setting and restores the previous one on dispose.
    DisposableEffect(view, state.keepDrivingScreenOn) {
        val wasKeepScreenOn = view.keepScreenOn
        view.keepScreenOn = state.keepDrivingScreenOn
        onDispose { view.keepScreenOn = wasKeepScreenOn }
    }

    // Remembered so the same lambda instance is passed down across recompositions unless one of
    // the two callbacks changes. The session is stopped before navigating away, and that order is
    // kept here.
    val stopAndReturn = remember(onStopSession, onStopped) {
        {
            onStopSession()
            onStopped()
        }
    }
    // Both report callbacks are view-model method references, so report submission and validation
    // never pass through navigation.
    DrivingScreen(
        uiState = state,
        onStopClick = stopAndReturn,
        onDashboardClick = onDashboardClick,
        onReport = viewModel::submitReport,
        onValidateCommunityReport = viewModel::validateCommunityReport,
    )
}

/**
 * Stateless screen: everything shown comes from uiState, and the report callbacks default to
 * no-ops so previews can omit them.
 */
@Composable
fun DrivingScreen(
    uiState: DrivingUiState,
    onStopClick: () -> Unit,
    onDashboardClick: () -> Unit,
    modifier: Modifier = Modifier,
    onReport: (CommunityReportType) -> Unit = {},
    onValidateCommunityReport: (reportId: String, stillThere: Boolean) -> Unit = { _, _ -> },
) {
    // Runs on every recomposition of the screen, but it only acts when its own keys change.
    CriticalErrorHapticFeedback(uiState)
    // Dialog visibility is local UI state and is not part of DrivingUiState, so it is lost if this
    // composable leaves the composition.
    var reportDialogVisible by remember { mutableStateOf(false) }
    // Extra dim swaps the whole background for the design system's dim colour instead of the theme
    // background.
    val containerColor =
        if (uiState.extraDimEnabled) NextLimitColors.extraDim else MaterialTheme.colorScheme.background
    Surface(
        modifier = modifier.fillMaxSize(),
        color = containerColor,
    ) {
        // The report button only flips the local flag; the dialog itself is composed outside the
        // Surface, after the content.
        ResponsiveDrivingContent(
            uiState = uiState,
            onStopClick = onStopClick,
            onDashboardClick = onDashboardClick,
            onReportClick = { reportDialogVisible = true },
            onValidateCommunityReport = onValidateCommunityReport,
        )
    }
    // The dialog is composed only while the flag is true, so dismissing it removes it entirely.
    if (reportDialogVisible) {
        CommunityReportDialog(
            onDismiss = { reportDialogVisible = false },
            onReport = remember(onReport) {
                { type ->
                    reportDialogVisible = false
                    // The flag is cleared before forwarding, so the dialog closes on any choice
                    // even if onReport is slow or fails.
                    onReport(type)
                }
            },
        )
    }
}

// Vibrates once per newly reported critical error; the sequence present on first composition is ignored.
@Composable
private fun CriticalErrorHapticFeedback(uiState: DrivingUiState) {
    // Captured outside the effect so the coroutine uses the haptic handler of the current
    // composition.
    val hapticFeedback = LocalHapticFeedback.current
    // Seeded with the sequence present at first composition, which is what keeps an
    // already-existing error from vibrating when the screen opens.
    var lastObservedSequence by remember { mutableLongStateOf(uiState.lastErrorSequence) }

    // Restarts when the sequence or the haptic setting changes. Turning haptics on while the
    // sequence is unchanged finds it equal to lastObservedSequence and stays silent.
    LaunchedEffect(uiState.lastErrorSequence, uiState.hapticOnCriticalError) {
        // All four conditions must hold. Example: last observed 3, new sequence 4 with a non-null
        // lastError and haptics on, so it vibrates; a sequence of 0 never vibrates.
        val isNewCriticalError = uiState.hapticOnCriticalError &&
            uiState.lastError != null &&
            uiState.lastErrorSequence > 0L &&
            uiState.lastErrorSequence != lastObservedSequence

        // Updated even when no vibration happens, so an error that arrives while haptics are off
        // is not replayed once they are turned back on.
        lastObservedSequence = uiState.lastErrorSequence

        if (isNewCriticalError) {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }
}

/**
 * Upper bound on content width in portrait; wider screens centre a column of this width.
 */
private val MAXIMUM_PORTRAIT_CONTENT_WIDTH = 760.dp

/**
 * Landscape allows a wider band because the content is split into two side-by-side columns.
 */
private val MAXIMUM_LANDSCAPE_CONTENT_WIDTH = 880.dp

/**
 * Sign diameter used once both dimensions of the content area reach 600dp.
 */
private val LARGE_SPEED_SIGN_SIZE = 280.dp

/**
 * Sign diameter for short areas; height under 600dp takes precedence over any width.
 */
private val COMPACT_SPEED_SIGN_SIZE = 228.dp

/**
 * Chooses the orientation-specific layout from the measured space and centres it within a width
 * cap.
 */
@Composable
private fun ResponsiveDrivingContent(
  uiState: DrivingUiState,
  onStopClick: () -> Unit,
  onDashboardClick: () -> Unit,
  onReportClick: () -> Unit,
  onValidateCommunityReport: (String, Boolean) -> Unit
) {
  // The insets and padding are applied before BoxWithConstraints measures, so maxWidth and
  // maxHeight already exclude system bars and the 24dp/16dp margins.
  BoxWithConstraints(
    modifier = Modifier
      .fillMaxSize()
      .windowInsetsPadding(WindowInsets.safeDrawing)
      .padding(
        horizontal = NextLimitSpacing.space24,
        vertical = NextLimitSpacing.space16
      )
  ) {
    // Orientation comes from the content area's aspect ratio, not the device setting, so a wide
    // split-screen window in portrait also gets the landscape layout.
    val isLandscape = maxWidth > maxHeight
    val contentMaxWidth = if (isLandscape) {
      MAXIMUM_LANDSCAPE_CONTENT_WIDTH
    } else {
      MAXIMUM_PORTRAIT_CONTENT_WIDTH
    }
    // Example: landscape with 1,200dp available gives 880dp, centred; portrait with 400dp
    // available keeps the full 400dp.
    val contentWidth = minOf(maxWidth, contentMaxWidth)
    val contentModifier = Modifier
      .align(Alignment.Center)
      .width(contentWidth)
      .fillMaxHeight()
    // Uses the full constraint sizes, not contentWidth, so the cap does not shrink the sign.
    val signSize = currentSignSize(
      isLandscape = isLandscape,
      maxWidth = maxWidth,
      maxHeight = maxHeight
    )

    // The two branches sit at different composition positions, so state remembered inside them
    // starts fresh when orientation flips.
    if (isLandscape) {
      LandscapeDrivingContent(
        uiState = uiState,
        signSize = signSize,
        onStopClick = onStopClick,
        onDashboardClick = onDashboardClick,
        onReportClick = onReportClick,
        onValidateCommunityReport = onValidateCommunityReport,
        modifier = contentModifier
      )
    } else {
      PortraitDrivingContent(
        uiState = uiState,
        signSize = signSize,
        onStopClick = onStopClick,
        onDashboardClick = onDashboardClick,
        onReportClick = onReportClick,
        onValidateCommunityReport = onValidateCommunityReport,
        modifier = contentModifier
      )
    }
  }
}

// Picks the speed sign size from the space available to the content.
private fun currentSignSize(
  isLandscape: Boolean,
  maxWidth: Dp,
  maxHeight: Dp
): Dp = when {
  // Example: a landscape area of 800 by 400 falls here and gets 228dp, whatever its width.
  maxHeight < 600.dp -> COMPACT_SPEED_SIGN_SIZE

  // Example: a portrait area of 400 by 800 gets NextLimitDimensions.speedSignLarge. A landscape
  // area of 1,000 by 700 reaches the else branch and gets 280dp.
  maxWidth < 600.dp &&
    (!isLandscape || maxHeight < 600.dp) -> NextLimitDimensions.speedSignLarge

  else -> LARGE_SPEED_SIGN_SIZE
}

/**
 * Single centred column. The two weighted spacers split the leftover height evenly, which keeps
 * the limit block vertically centred between the navigation row and the status and stop controls.
 */
@Composable
private fun PortraitDrivingContent(
  uiState: DrivingUiState,
  signSize: Dp,
  onStopClick: () -> Unit,
  onDashboardClick: () -> Unit,
  onReportClick: () -> Unit,
  onValidateCommunityReport: (String, Boolean) -> Unit,
  modifier: Modifier = Modifier
) {
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // Pinned to the top because the column arranges from Top and the first weighted spacer comes
    // after it.
    SecondaryNavigation(
      uiState = uiState,
      onDashboardClick = onDashboardClick,
      onReportClick = onReportClick
    )
    // Paired with the spacer above DrivingStatus; removing either pushes the middle block to one
    // edge.
    Spacer(modifier = Modifier.weight(1f))
    // Whether the sign shows a spinner depends on drivingStatusPresentation matching
    // SEARCHING_ROUTE, computed from the same uiState.
    CurrentLimitSection(
      currentLimitKph = uiState.currentLimitKph,
      isEstimated = uiState.currentLimitIsEstimated,
      isLastKnown = uiState.currentLimitIsLastKnown,
      isSearchingRoute = drivingStatusPresentation(uiState) ==
        DrivingStatusPresentation.SEARCHING_ROUTE,
      roadName = uiState.roadName,
      showRoad = uiState.showCurrentRoad,
      signSize = signSize
    )
    // Fixed gap between the sign block and the upcoming section, independent of the weighted
    // spacers.
    Spacer(modifier = Modifier.height(NextLimitSpacing.space24))
    // Always shown, even with no upcoming limit; that case renders a dash.
    UpcomingLimitSection(uiState = uiState)
    // A pending confirmation replaces the four advisory lines below; run only executes when the
    // confirmation is null, because the let branch returns Unit, which is non-null.
    uiState.communityConfirmation?.let { confirmation ->
      CommunityConfirmationSection(
        confirmation = confirmation,
        onValidate = onValidateCommunityReport
      )
    } ?: run {
      // Each of these four draws nothing when its input is empty or absent, so the block can
      // collapse to zero height.
      DecelerationAdviceSection(advice = uiState.decelerationAdvice)
      RoadWorkSection(roadWork = uiState.upcomingRoadWork)
      SafetyZoneSection(distanceMeters = uiState.safetyZoneDistanceMeters)
      FollowingChangesSection(changes = uiState.followingChanges)
    }
    // Only the id is passed, so the banner reacts to id changes and not to other fields of the
    // announcement.
    AnnouncementFeedback(
      announcementId = uiState.lastAnnouncement?.id
    )
    Spacer(modifier = Modifier.weight(1f))
    // Stays above the stop button so the status line, and any report message, remains near the
    // bottom.
    DrivingStatus(uiState = uiState)
    // Capped at 520dp so the button does not stretch across wide portrait tablets.
    StopButton(
      onClick = onStopClick,
      modifier = Modifier
        .padding(top = NextLimitSpacing.space16)
        .widthIn(max = 520.dp)
        .fillMaxWidth()
    )
  }
}

// Landscape layout of the driving screen: the current limit on the left, and the
// secondary navigation, upcoming changes and stop control on the right.
@Composable
private fun LandscapeDrivingContent(
    uiState: DrivingUiState,
    signSize: Dp,
    onStopClick: () -> Unit,
    onDashboardClick: () -> Unit,
    onReportClick: () -> Unit,
    onValidateCommunityReport: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Two equal-weight columns share the width left after the 40dp gap.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space40),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The sign column centres its content vertically in the full height.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Same inputs as in portrait; only the placement differs.
            CurrentLimitSection(
                currentLimitKph = uiState.currentLimitKph,
                isEstimated = uiState.currentLimitIsEstimated,
                isLastKnown = uiState.currentLimitIsLastKnown,
                isSearchingRoute = drivingStatusPresentation(uiState) == DrivingStatusPresentation.SEARCHING_ROUTE,
                roadName = uiState.roadName,
                showRoad = uiState.showCurrentRoad,
                signSize = signSize,
            )
        }
        // Mirrors the portrait column minus the sign, with weighted spacers around the upcoming
        // block for the same vertical centring.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SecondaryNavigation(
                uiState = uiState,
                onDashboardClick = onDashboardClick,
                onReportClick = onReportClick,
            )
            Spacer(modifier = Modifier.weight(1f))
            UpcomingLimitSection(uiState)
            // Same rule as in portrait: a pending confirmation replaces the advisory lines,
            // written here as an if instead of let/run.
            if (uiState.communityConfirmation != null) {
                CommunityConfirmationSection(uiState.communityConfirmation, onValidateCommunityReport)
            } else {
                DecelerationAdviceSection(uiState.decelerationAdvice)
                RoadWorkSection(uiState.upcomingRoadWork)
                SafetyZoneSection(uiState.safetyZoneDistanceMeters)
                FollowingChangesSection(uiState.followingChanges)
            }
            AnnouncementFeedback(announcementId = uiState.lastAnnouncement?.id)
            Spacer(modifier = Modifier.weight(1f))
            DrivingStatus(uiState)
            // No width cap here, since the column is already half the capped content width.
            StopButton(
                modifier = Modifier
                    .padding(top = NextLimitSpacing.space12)
                    .fillMaxWidth(),
                onClick = onStopClick,
            )
        }
    }
}

/**
 * Either a row with the dashboard link and the report button, or the report button alone,
 * depending on allowsSecondaryInteractions.
 */
@Composable
private fun SecondaryNavigation(
    uiState: DrivingUiState,
    onDashboardClick: () -> Unit,
    onReportClick: () -> Unit,
) {
    // When false, the dashboard link is not composed at all, so only reporting stays reachable
    // from this screen.
    if (uiState.allowsSecondaryInteractions) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                NextLimitSpacing.space8,
                Alignment.CenterHorizontally,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A text button gives the navigation link less visual weight than the report button
            // beside it.
            TextButton(onClick = onDashboardClick) {
                Text(stringResource(R.string.driving_back_to_dashboard))
            }
            SecondaryDriveButton(
                text = stringResource(R.string.driving_report),
                onClick = onReportClick,
            )
        }
    } else {
        // Only the report action is offered; keep it from stretching too wide.
        SecondaryDriveButton(
            text = stringResource(R.string.driving_report),
            onClick = onReportClick,
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth(),
        )
    }
}

/**
 * Offers three report types. Closing after a choice is the caller's job, through the onReport it
 * passes in; dismissal comes from the back gesture, an outside tap or the dismiss button.
 */
@Composable
private fun CommunityReportDialog(
    onDismiss: () -> Unit,
    onReport: (CommunityReportType) -> Unit,
) {
    // confirmButton is left empty because each report type is its own button in the body.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.driving_report_dismiss))
            }
        },
        title = {
            Text(stringResource(R.string.driving_report_title))
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the incorrect-limit option uses the primary style; the other two use the
                // secondary one.
                PrimaryDriveButton(
                    text = stringResource(R.string.driving_report_incorrect_limit),
                    onClick = { onReport(CommunityReportType.INCORRECT_SPEED_LIMIT) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Each button sends one fixed CommunityReportType, so the dialog itself never
                // produces ROAD_WORKS_ENDED, NEW_SPEED_LIMIT or SIGN_REMOVED.
                SecondaryDriveButton(
                    text = stringResource(R.string.driving_report_road_works),
                    onClick = { onReport(CommunityReportType.ROAD_WORKS) },
                    modifier = Modifier.fillMaxWidth(),
                )
                SecondaryDriveButton(
                    text = stringResource(R.string.driving_report_other),
                    onClick = { onReport(CommunityReportType.OTHER) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

// Card asking the driver to confirm (yes) or reject (no) a nearby community report.
@Composable
private fun CommunityConfirmationSection(
    confirmation: CommunityConfirmationUiState,
    onValidate: (String, Boolean) -> Unit,
) {
    // An exhaustive when without else, so adding a value to CommunityReportType fails to compile
    // until it is mapped here. Several types share the label of the closest of the three
    // reportable kinds.
    val label = when (confirmation.type) {
        CommunityReportType.ROAD_WORKS,
        CommunityReportType.ROAD_WORKS_ENDED,
        -> stringResource(R.string.driving_report_road_works)

        CommunityReportType.NEW_SPEED_LIMIT,
        CommunityReportType.INCORRECT_SPEED_LIMIT,
        CommunityReportType.SIGN_REMOVED,
        -> stringResource(R.string.driving_report_incorrect_limit)

        CommunityReportType.OTHER -> stringResource(R.string.driving_report_other)
    }
    // The same 520dp cap as the stop button keeps the card aligned with it in portrait.
    ElevatedCard(
        modifier = Modifier
            .padding(top = NextLimitSpacing.space16)
            .widthIn(max = 520.dp)
            .fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(NextLimitSpacing.space16),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        ) {
            Text(
                text = label,
                style = NextLimitTypography.roadName,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Shown only when the report carries a limit, and it reuses the following-limit format
            // string.
            confirmation.reportedSpeedLimitKph?.let { limitKph ->
                Text(
                    text = stringResource(R.string.driving_following_limit, limitKph),
                    style = NextLimitTypography.status,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // Example: 650 metres shows as metres, and 1,250 shows as 1.25 through the kilometres
            // string.
            Text(
                text = formattedDistance(confirmation.distanceMeters),
                style = NextLimitTypography.distanceDisplay,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
                verticalAlignment = Alignment.Top,
            ) {
                // Platform yes/no strings from android.R are used instead of app resources.
                PrimaryDriveButton(
                    text = stringResource(android.R.string.yes),
                    onClick = remember(onValidate, confirmation) {
                        { onValidate(confirmation.eventId, true) }
                    },
                    modifier = Modifier.weight(1f),
                )
                // Equal weights give both answers the same width.
                SecondaryDriveButton(
                    text = stringResource(android.R.string.no),
                    onClick = remember(onValidate, confirmation) {
                        { onValidate(confirmation.eventId, false) }
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// The current speed limit section: shows the limit sign, an estimate note and the road name.
@Composable
private fun CurrentLimitSection(
    currentLimitKph: Int?,
    isEstimated: Boolean,
    isLastKnown: Boolean,
    isSearchingRoute: Boolean,
    roadName: String?,
    showRoad: Boolean,
    signSize: Dp,
) {
    // Zero or negative limits are treated like null, so every later check uses knownLimit and not
    // the raw value.
    val knownLimit = currentLimitKph?.takeIf { it > 0 }
    // Read once so that the spinner's content description and the status text below use the same
    // string.
    val searchingLabel = stringResource(R.string.driving_searching_route)
    // A data class, so AnimatedContent compares by value: recompositions with an unchanged limit
    // and flag do not restart the animation.
    val displayState =
        CurrentLimitDisplayState(
            limitKph = knownLimit,
            isSearching = knownLimit == null && isSearchingRoute,
        )
    // Example: a change from 90 to 70 fades the old sign out and the new one in together over
    // 300ms, each scaling between 0.96 and full size.
    AnimatedContent(
        targetState = displayState,
        transitionSpec = {
            fadeIn(animationSpec = tween(LIMIT_TRANSITION_DURATION_MILLIS), initialAlpha = 0f) +
                scaleIn(animationSpec = tween(LIMIT_TRANSITION_DURATION_MILLIS), initialScale = 0.96f) togetherWith
                fadeOut(animationSpec = tween(LIMIT_TRANSITION_DURATION_MILLIS), targetAlpha = 0f) +
                scaleOut(animationSpec = tween(LIMIT_TRANSITION_DURATION_MILLIS), targetScale = 0.96f)
        },
        label = "Current speed limit",
    ) { state ->
        if (state.isSearching) {
            // Remembered per label, so the semantics lambda is stable across recompositions.
            val searchDescription = remember(searchingLabel) {
                { properties: SemanticsPropertyReceiver ->
                    properties.contentDescription = searchingLabel
                }
            }
            // The placeholder box takes the sign's size, so switching between spinner and sign
            // does not shift the layout below.
            Box(
                modifier = Modifier
                    .size(signSize)
                    .clearAndSetSemantics(searchDescription),
                contentAlignment = Alignment.Center,
            ) {
                // clearAndSetSemantics on the parent hides the indicator's own semantics and
                // exposes only the searching label.
                CircularProgressIndicator(modifier = Modifier.size(56.dp))
            }
        } else {
            // With no known limit and no search, the sign still renders, in the UNKNOWN state with
            // a null speed.
            SpeedLimitSign(
                speedKph = state.limitKph,
                diameter = signSize,
                state = if (state.limitKph == null) {
                    SpeedLimitSignState.UNKNOWN
                } else {
                    SpeedLimitSignState.CURRENT
                },
            )
        }
    }
    // Order matters: searching beats unavailable, and last-known beats the plain current label
    // only once a limit exists.
    val statusText = when {
        knownLimit == null && isSearchingRoute -> searchingLabel
        knownLimit == null -> stringResource(R.string.driving_limit_unavailable)
        isLastKnown -> stringResource(R.string.driving_last_known_limit)
        else -> stringResource(R.string.driving_current_limit)
    }
    Text(
        text = statusText,
        modifier = Modifier.padding(top = NextLimitSpacing.space12),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = NextLimitTypography.status,
    )

    // The estimate note is suppressed for last-known limits, which already carry their own status
    // label.
    if (knownLimit != null && isEstimated && !isLastKnown) {
        Text(
            text = stringResource(R.string.driving_estimated),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
    }
    // showRoad controls the line; a null name still prints the unknown-road string rather than
    // hiding the line.
    if (showRoad) {
        val roadText = roadName
            ?: stringResource(R.string.driving_unknown_road)
        // Kept to one ellipsised line so long road names cannot push the rest of the column down.
        Text(
            text = roadText,
            modifier = Modifier.padding(top = NextLimitSpacing.space8),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = NextLimitTypography.roadName,
        )
    }
}

/**
 * Exists only as the AnimatedContent target, so that the limit and the searching flag trigger
 * transitions together.
 */
private data class CurrentLimitDisplayState(
    val limitKph: Int?,
    val isSearching: Boolean,
)

/**
 * Draws the next speed limit, its summary and the estimated time to reach it.
 */
@Composable
private fun UpcomingLimitSection(
    uiState: DrivingUiState,
) {
    /**
     * Colour and background both follow the emphasis derived from the upcoming distance alone.
     */
    val emphasis = upcomingEmphasis(uiState.upcomingDistanceMeters)
    /**
     * Computed separately from the visible text, so screen readers get one full sentence instead
     * of the individual fragments.
     */
    val upcomingDescription = upcomingAccessibilityDescription(uiState)
    val contentColor =
        when (emphasis) {
            UpcomingEmphasis.LOW -> MaterialTheme.colorScheme.onSurfaceVariant
            UpcomingEmphasis.NORMAL -> MaterialTheme.colorScheme.onBackground
            UpcomingEmphasis.HIGH -> MaterialTheme.colorScheme.primary
        }
    /**
     * clearAndSetSemantics drops the children's semantics, so the Next label, summary and seconds
     * are not read one by one.
     */
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .clearAndSetSemantics { contentDescription = upcomingDescription },
        shape = MaterialTheme.shapes.large,
        color =
            when (emphasis) {
                // Only HIGH emphasis gets a tinted background at 72% opacity; LOW and NORMAL
                // differ only in text colour.
                UpcomingEmphasis.HIGH -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)
                else -> Color.Transparent
            },
    ) {
        Column(
            modifier = Modifier.padding(NextLimitSpacing.space12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.driving_next),
                style = NextLimitTypography.status,
                color = MaterialTheme.colorScheme.primary,
            )
            // Auto-size tries sizes from 40sp down to 24sp in 1sp steps to fit one line, and
            // ellipsises only if 24sp still overflows.
            Text(
                text = upcomingSummary(uiState),
                modifier = Modifier.fillMaxWidth(),
                color = contentColor,
                autoSize =
                    TextAutoSize.StepBased(
                        minFontSize = 24.sp,
                        maxFontSize = 40.sp,
                        stepSize = 1.sp,
                    ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = NextLimitTypography.upcomingLimitDisplay,
            )
            // Zero, negative or null estimates hide the seconds line.
            val estimatedSeconds = uiState.upcomingEstimatedSeconds?.takeIf { it > 0 }
            if (estimatedSeconds != null) {
                Text(
                    text = stringResource(R.string.driving_estimated_seconds, estimatedSeconds),
                    style = NextLimitTypography.status,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Lists the changes after the next one as limit and distance pairs, drawing nothing for an empty
 * list.
 */
@Composable
private fun FollowingChangesSection(changes: List<UpcomingLimitUiState>) {
    if (changes.isEmpty()) {
        return
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = NextLimitSpacing.space8),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.driving_then),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        // Example: with previewState's two entries, both rows show; a third entry would be
        // dropped.
        changes.take(MAXIMUM_DISPLAYED_FOLLOWING_CHANGES).forEach { change ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left and right texts are pushed apart by SpaceBetween, with the limit on the
                // left and the distance on the right.
                Text(
                    text = stringResource(R.string.driving_following_limit, change.speedLimitKph),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = NextLimitTypography.status,
                )
                Text(
                    text = formattedDistance(change.distanceMeters),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = NextLimitTypography.caption,
                )
            }
        }
    }
}

@Composable
private fun SafetyZoneSection(distanceMeters: Int?) {
    // Null and negative distances return early. Zero passes and shows as 0 metres.
    val safetyZoneRemaining = distanceMeters?.takeIf { it >= 0 } ?: return
    Text(
        text = stringResource(
            R.string.driving_safety_zone,
            formattedDistance(safetyZoneRemaining),
        ),
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = NextLimitTypography.status,
    )
}

@Composable
private fun DecelerationAdviceSection(advice: DecelerationAdvice) {
    // A when over the sealed advice type; the trailing elvis applies to the whole expression, so
    // NotNeeded and Unknown end the composable without drawing.
    val message = when (advice) {
        is DecelerationAdvice.ReleaseIn -> stringResource(
            R.string.driving_release_in,
            formattedDistance(advice.distanceMeters.toInt()),
        )

        DecelerationAdvice.ReleaseNow -> stringResource(R.string.driving_release_now)
        DecelerationAdvice.InsufficientDistance -> stringResource(R.string.driving_reduction_close)
        DecelerationAdvice.NotNeeded, DecelerationAdvice.Unknown -> null
    } ?: return

    Text(
        text = message,
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
        color = MaterialTheme.colorScheme.tertiary,
        textAlign = TextAlign.Center,
        style = NextLimitTypography.status,
    )
}

@Composable
private fun RoadWorkSection(roadWork: UpcomingRoadWorkUiState?) {
    // Absent road work draws nothing.
    if (roadWork == null) return
    // Picks the format with the temporary limit when one is present, otherwise the distance-only
    // format.
    val text = roadWork.temporarySpeedLimitKph?.let { speedLimit ->
        stringResource(
            R.string.driving_road_work_with_limit,
            formattedDistance(roadWork.distanceMeters),
            speedLimit,
        )
    } ?: stringResource(
        R.string.driving_road_work,
        formattedDistance(roadWork.distanceMeters),
    )
    Text(
        text = text,
        style = NextLimitTypography.caption,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
    )
}

/**
 * Builds the spoken description for the upcoming section. Example: limit 70 and distance 340 use
 * the three-argument string with raw metres, even above 1,000, unlike the visible summary.
 */
@Composable
private fun upcomingAccessibilityDescription(uiState: DrivingUiState): String {
    // A limit of zero or below is announced as unavailable, matching the visible dash.
    val upcomingLimit = uiState.upcomingLimitKph?.takeIf { it > 0 }
    if (upcomingLimit == null) {
        return stringResource(R.string.driving_upcoming_unavailable_accessibility)
    }

    // A negative distance is dropped, so only the limit is announced.
    val distance = uiState.upcomingDistanceMeters?.takeIf { it >= 0 }
    return if (distance == null) {
        stringResource(R.string.driving_upcoming_limit_accessibility, upcomingLimit)
    } else {
        stringResource(R.string.driving_upcoming_accessibility, upcomingLimit, distance)
    }
}

/**
 * Visible one-line summary. Example: 70 at 1,500 metres gives the kilometres format with 1.5; 70
 * at 340 gives the metres format; a limit with no usable distance gives limit-only text.
 */
@Composable
private fun upcomingSummary(uiState: DrivingUiState): String {
    val limit = uiState.upcomingLimitKph?.takeIf { it > 0 }
    val distance = uiState.upcomingDistanceMeters?.takeIf { it >= 0 }
    return when {
        limit != null && distance != null && distance >= METERS_PER_KILOMETER -> stringResource(
            R.string.driving_upcoming_summary_kilometers,
            limit,
            distance.toDouble() / METERS_PER_KILOMETER,
        )
        limit != null && distance != null -> stringResource(
            R.string.driving_upcoming_summary_meters,
            limit,
            distance,
        )
        limit != null -> stringResource(R.string.driving_upcoming_limit_only, limit)
        else -> "—"
    }
}

@Composable
private fun formattedDistance(distanceMeters: Int): String {
    return if (distanceMeters >= METERS_PER_KILOMETER) {
        // The division is done in Double, so 1,800 becomes 1.8 and not 1; rounding and decimals
        // are left to the string resource's format.
        stringResource(R.string.driving_distance_kilometers, distanceMeters.toDouble() / METERS_PER_KILOMETER)
    } else {
        stringResource(R.string.driving_distance_meters, distanceMeters)
    }
}

@Composable
private fun AnnouncementFeedback(announcementId: String?) {
    // Seeded with the id present at first composition, so an announcement that already exists when
    // this is composed does not replay the banner.
    var lastObservedAnnouncementId by remember { mutableStateOf(announcementId) }
    var isVisible by remember { mutableStateOf(false) }
    // Feedback is shown briefly only when a new, non-null announcement id arrives.
    LaunchedEffect(announcementId) {
        // A null id never shows the banner, and a repeat of the same id counts as not new.
        val isNewAnnouncement = announcementId != null && announcementId != lastObservedAnnouncementId
        lastObservedAnnouncementId = announcementId
        if (isNewAnnouncement) {
            isVisible = true
            delay(ANNOUNCEMENT_FEEDBACK_DURATION_MILLIS)
            isVisible = false
        } else {
            // Covers a change to null: the banner is hidden right away rather than left from an
            // earlier run.
            isVisible = false
        }
    }

    // The visible time excludes the fades, so the full cycle is about 250 + 1,800 + 250
    // milliseconds.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(durationMillis = FEEDBACK_FADE_DURATION_MILLIS)),
        exit = fadeOut(animationSpec = tween(durationMillis = FEEDBACK_FADE_DURATION_MILLIS)),
        label = "Announcement completed feedback",
    ) {
        Surface(
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = NextLimitSpacing.space16),
        ) {
            Text(
                text = stringResource(R.string.driving_announcement_completed),
                style = NextLimitTypography.compactLabel,
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(
                    horizontal = NextLimitSpacing.space16,
                    vertical = NextLimitSpacing.space8,
                ),
            )
        }
    }
}

/**
 * Shows the status dot and label, then a one-line outcome of the last report, if there is one.
 */
@Composable
private fun DrivingStatus(uiState: DrivingUiState) {
    val drivingStatus = drivingStatusPresentation(uiState)
    val statusDescription = drivingStatus.label()
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {
            stateDescription = statusDescription
        },
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusDot(tone = drivingStatus.tone())
        Text(
            text = statusDescription,
            style = NextLimitTypography.caption,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // Only final outcomes show text; IDLE and SUBMITTING show nothing, so no progress message
    // appears while a report is in flight.
    when (uiState.communityReportStatus) {
        CommunityReportUiStatus.SUBMITTED -> Text(
            text = stringResource(R.string.driving_report_saved),
            style = NextLimitTypography.caption,
        )
        CommunityReportUiStatus.ERROR -> Text(
            text = stringResource(R.string.driving_report_error),
            style = NextLimitTypography.caption,
        )
        CommunityReportUiStatus.IDLE,
        CommunityReportUiStatus.SUBMITTING -> Unit
    }
}

/**
 * Composable because it reads string resources. The when is exhaustive, so a new presentation
 * value must be given a label here.
 */
@Composable
private fun DrivingStatusPresentation.label(): String = when (this) {
    DrivingStatusPresentation.INACTIVE -> stringResource(R.string.driving_inactive)
    DrivingStatusPresentation.SEARCHING_ROUTE -> stringResource(R.string.driving_searching_route)
    DrivingStatusPresentation.ACTIVE -> stringResource(R.string.driving_active)
    DrivingStatusPresentation.GPS_WEAK -> stringResource(R.string.driving_gps_weak)
    DrivingStatusPresentation.MAP_UNAVAILABLE -> stringResource(R.string.driving_map_unavailable)
    DrivingStatusPresentation.DEGRADED -> stringResource(R.string.driving_degraded)
    DrivingStatusPresentation.STOPPING -> stringResource(R.string.driving_stopping)
    DrivingStatusPresentation.ERROR -> stringResource(R.string.driving_error)
}

/**
 * Groups presentations into tones: inactive and stopping are neutral, the three degraded
 * conditions warn, and only ERROR uses the danger tone.
 */
private fun DrivingStatusPresentation.tone(): StatusTone = when (this) {
    DrivingStatusPresentation.INACTIVE,
    DrivingStatusPresentation.STOPPING -> StatusTone.NEUTRAL
    DrivingStatusPresentation.ACTIVE -> StatusTone.SUCCESS
    DrivingStatusPresentation.SEARCHING_ROUTE -> StatusTone.ACCENT
    DrivingStatusPresentation.GPS_WEAK,
    DrivingStatusPresentation.MAP_UNAVAILABLE,
    DrivingStatusPresentation.DEGRADED -> StatusTone.WARNING
    DrivingStatusPresentation.ERROR -> StatusTone.DANGER
}

/**
 * Thin wrapper so both layouts share the same label and button style and only vary the modifier.
 */
@Composable
private fun StopButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    PrimaryDriveButton(
        text = stringResource(R.string.driving_stop),
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * Idle session with no current or upcoming limit, for checking the unknown sign and the dash
 * summary.
 */
@Preview
@Composable
private fun DrivingIdlePreview() {
    NextLimitTheme {
        DrivingScreen(
            uiState = previewState(
                currentLimitKph = null,
                upcomingLimitKph = null,
                upcomingDistanceMeters = null,
                sessionState = DriveSessionState.IDLE,
            ),
            onStopClick = {},
            onDashboardClick = {},
        )
    }
}

/**
 * Uses previewState's defaults: current limit 90, next 70 at 340 metres, in an active session.
 */
@Preview
@Composable
private fun DrivingNinetyPreview() {
    NextLimitTheme {
        DrivingScreen(
            uiState = previewState(),
            onStopClick = {},
            onDashboardClick = {},
        )
    }
}

/**
 * Internal, so other code in this module can build the same sample state. The first five
 * DrivingUiState arguments are passed by position, so their order must match the constructor.
 */
internal fun previewState(
    currentLimitKph: Int? = 90,
    upcomingLimitKph: Int? = 70,
    upcomingDistanceMeters: Int? = 340,
    sessionState: DriveSessionState = DriveSessionState.ACTIVE,
    locationQuality: LocationQuality = LocationQuality.GOOD,
    providerHealth: ProviderHealth = ProviderHealth.READY,
): DrivingUiState = DrivingUiState(
    sessionState,
    currentLimitKph,
    upcomingLimitKph,
    upcomingDistanceMeters,
    17L,
    listOf(
        UpcomingLimitUiState(50, 1_800, 65L, "next-50"),
        UpcomingLimitUiState(30, 3_200, 112L, "next-30"),
    ),
    roadName = "D915",
    locationQuality = locationQuality,
    providerHealth = providerHealth,
)
