package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing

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
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space40),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both columns take weight 1f, so each gets half the width left after the spacing between
        // them.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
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
            // This spacer and the one after the announcement feedback share the leftover height
            // equally, so the middle sections sit centred between the navigation at the top and
            // the status and stop button at the bottom.
            Spacer(modifier = Modifier.weight(1f))
            UpcomingLimitSection(uiState)
            // A pending community confirmation takes the place of deceleration advice, road work,
            // safety zone and following changes; those four show only when it is null.
            if (uiState.communityConfirmation != null) {
                CommunityConfirmationSection(uiState.communityConfirmation, onValidateCommunityReport)
            } else {
                DecelerationAdviceSection(uiState.decelerationAdvice)
                RoadWorkSection(uiState.upcomingRoadWork)
                SafetyZoneSection(uiState.safetyZoneDistanceMeters)
                FollowingChangesSection(uiState.followingChanges)
            }
            // The id is null when there is no last announcement.
            AnnouncementFeedback(announcementId = uiState.lastAnnouncement?.id)
            Spacer(modifier = Modifier.weight(1f))
            DrivingStatus(uiState)
            StopButton(
                modifier = Modifier
                    .padding(top = NextLimitSpacing.space12)
                    .fillMaxWidth(),
                onClick = onStopClick,
            )
        }
    }
}
