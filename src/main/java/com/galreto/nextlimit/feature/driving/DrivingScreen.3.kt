package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing

private val MAXIMUM_PORTRAIT_CONTENT_WIDTH = 760.dp

private val MAXIMUM_LANDSCAPE_CONTENT_WIDTH = 880.dp

private val LARGE_SPEED_SIGN_SIZE = 280.dp

private val COMPACT_SPEED_SIGN_SIZE = 228.dp

@Composable
private fun ResponsiveDrivingContent(
  uiState: DrivingUiState,
  onStopClick: () -> Unit,
  onDashboardClick: () -> Unit,
  onReportClick: () -> Unit,
  onValidateCommunityReport: (String, Boolean) -> Unit
) {
  // Insets and padding are applied before measuring, so maxWidth and maxHeight below count only
  // the space left for content.
  BoxWithConstraints(
    modifier = Modifier
      .fillMaxSize()
      .windowInsetsPadding(WindowInsets.safeDrawing)
      .padding(
        horizontal = NextLimitSpacing.space24,
        vertical = NextLimitSpacing.space16
      )
  ) {
    // A square window counts as portrait because the comparison is strict.
    val isLandscape = maxWidth > maxHeight
    val contentMaxWidth = if (isLandscape) {
      MAXIMUM_LANDSCAPE_CONTENT_WIDTH
    } else {
      MAXIMUM_PORTRAIT_CONTENT_WIDTH
    }
    // Content is capped but never wider than the window. For example, a 1000dp landscape width
    // gives 880dp, and a 400dp portrait width stays 400dp.
    val contentWidth = minOf(maxWidth, contentMaxWidth)
    val contentModifier = Modifier
      .align(Alignment.Center)
      .width(contentWidth)
      .fillMaxHeight()
    val signSize = currentSignSize(
      isLandscape = isLandscape,
      maxWidth = maxWidth,
      maxHeight = maxHeight
    )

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
  // Height is checked first, so any window shorter than 600dp gets the compact sign whatever its
  // width or orientation.
  maxHeight < 600.dp -> COMPACT_SPEED_SIGN_SIZE

  // A narrow portrait window uses the design-system large size, and everything else uses the 280dp
  // size.
  maxWidth < 600.dp &&
    (!isLandscape || maxHeight < 600.dp) -> NextLimitDimensions.speedSignLarge

  else -> LARGE_SPEED_SIGN_SIZE
}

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
    SecondaryNavigation(
      uiState = uiState,
      onDashboardClick = onDashboardClick,
      onReportClick = onReportClick
    )
    // This spacer and the one below share the leftover height equally, so the sign block stays
    // vertically centred between navigation and status.
    Spacer(modifier = Modifier.weight(1f))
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
    Spacer(modifier = Modifier.height(NextLimitSpacing.space24))
    UpcomingLimitSection(uiState = uiState)
    // A pending community confirmation takes the place of the advice, road-work, safety-zone and
    // following-change sections. The two are never shown together.
    uiState.communityConfirmation?.let { confirmation ->
      CommunityConfirmationSection(
        confirmation = confirmation,
        onValidate = onValidateCommunityReport
      )
    } ?: run {
      DecelerationAdviceSection(advice = uiState.decelerationAdvice)
      RoadWorkSection(roadWork = uiState.upcomingRoadWork)
      SafetyZoneSection(distanceMeters = uiState.safetyZoneDistanceMeters)
      FollowingChangesSection(changes = uiState.followingChanges)
    }
    AnnouncementFeedback(
      announcementId = uiState.lastAnnouncement?.id
    )
    Spacer(modifier = Modifier.weight(1f))
    DrivingStatus(uiState = uiState)
    // widthIn comes before fillMaxWidth, so the button fills the column only up to 520dp.
    StopButton(
      onClick = onStopClick,
      modifier = Modifier
        .padding(top = NextLimitSpacing.space16)
        .widthIn(max = 520.dp)
        .fillMaxWidth()
    )
  }
}
