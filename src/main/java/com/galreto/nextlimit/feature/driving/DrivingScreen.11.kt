package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.StatusDot
import com.galreto.nextlimit.core.designsystem.StatusTone
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth

@Composable
private fun DrivingStatus(uiState: DrivingUiState) {
    val drivingStatus = uiState.drivingStatusPresentation()
    // The label is resolved once so the visible text and the state description always match.
    val statusDescription = drivingStatus.label()
    // Merging descendants makes the dot and the text one accessibility node. The status label is
    // also its state description, so screen readers announce it as state instead of reading two
    // children.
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
    // The when is exhaustive, so a new report status won't compile until it is handled here. Idle
    // and submitting show no message.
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
 * This must be composable because stringResource reads resources from the composition, so it can't
 * be called outside one.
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
 * Every presentation maps to a tone. STOPPING shares INACTIVE's neutral tone, and any
 * reduced-service state is a warning rather than an error.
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

@DrivingPreviews
@Composable
private fun DrivingIdlePreview() {
    // Previews wrap content in the app theme so MaterialTheme colors resolve to the app's scheme.
    NextLimitTheme {
        DrivingScreenContent(
            uiState = previewState(
                currentLimitKph = null,
                upcomingLimitKph = null,
                upcomingDistanceMeters = null,
                sessionState = DriveSessionState.IDLE,
            ),
            showCommunityReportButton = false,
            onStartStop = {},
            onSetSpeedLimit = { _, _ -> },
            onSetDisplayLocalization = { _, _ -> },
            onReportCommunitySpeedLimit = {},
            onOpenMaps = { _, _ -> },
            onDismissPanel = {},
        )
    }
}

@DrivingPreviews
@Composable
private fun DrivingNinetyPreview() {
    NextLimitTheme {
        DrivingScreenContent(
            uiState = previewState(),
            showCommunityReportButton = false,
            onStartStop = {},
            onSetSpeedLimit = { _, _ -> },
            onSetDisplayLocalization = { _, _ -> },
            onReportCommunitySpeedLimit = {},
            onOpenMaps = { _, _ -> },
            onDismissPanel = {},
        )
    }
}

/**
 * The defaults describe an active drive at 90 km/h with a 70 limit 340 m ahead. The first five
 * arguments are positional, so their order must follow the DrivingUiState constructor.
 */
private fun previewState(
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
    currentRoadName = "D915",
    locationQuality = locationQuality,
    providerHealth = providerHealth,
    offsetAppliedInMeters = 50.0,
)
