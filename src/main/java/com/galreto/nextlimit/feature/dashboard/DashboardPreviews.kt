/*
 * Renders DashboardScreen inside NextLimitTheme for a set of fixed dashboard states, so each
 * layout case can be checked in the IDE preview pane. Every preview builds a DashboardUiState,
 * mostly through activeDashboardState, which forces an ACTIVE session and a fixed road name. It
 * then hands that state to DashboardPreview, which supplies empty callbacks. The variants differ
 * only in limits, distance, session state, status flags, car connection or canvas size.
 */
package com.galreto.nextlimit.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DriveSessionState

@Preview(
    name = "Idle",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardIdlePreview() {
    // Uses DashboardUiState's own defaults, without the ACTIVE session and road name that
    // activeDashboardState sets.
    DashboardPreview(
        uiState = DashboardUiState(),
    )
}

@Preview(
    name = "90 to 70",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardNinetyToSeventyPreview() {
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = 70,
            distanceMeters = 340,
        ),
    )
}

@Preview(
    name = "Android Auto connected",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardAndroidAutoConnectedPreview() {
    // The copy keeps the 90 to 70 reading at 340 m and changes only carConnectionState, so the
    // connected flag is the only difference from the 90 to 70 preview.
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = 70,
            distanceMeters = 340,
        ).copy(
            carConnectionState = CarConnectionState.CONNECTED,
        ),
    )
}

@Preview(
    name = "130 to 110",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardMotorwayPreview() {
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 130,
            nextLimitKph = 110,
            distanceMeters = 780,
        ),
    )
}

@Preview(
    name = "Unknown",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardUnknownPreview() {
    // All-null limits and distance are what the unknown state shows.
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = null,
            nextLimitKph = null,
            distanceMeters = null,
        ),
    )
}

@Preview(
    name = "GPS degraded",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardGpsDegradedPreview() {
    // GPS degradation flags positionStatus but keeps a full next-limit reading, while the provider
    // case flags mapStatus and drops next limit and distance.
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = 70,
            distanceMeters = 440,
        ).copy(
            sessionState = DriveSessionState.DEGRADED,
            positionStatus = DashboardSystemStatus.WARNING,
        ),
    )
}

@Preview(
    name = "Provider degraded",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardProviderDegradedPreview() {
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = null,
            distanceMeters = null,
        ).copy(
            sessionState = DriveSessionState.DEGRADED,
            mapStatus = DashboardSystemStatus.WARNING,
        ),
    )
}

@Preview(
    name = "Landscape",
    widthDp = 640,
    heightDp = 360,
)
@Composable
private fun DashboardLandscapePreview() {
    // Same state as the 90 to 70 preview, with the canvas swapped to 640 by 360 dp, so any
    // difference comes from the wider layout alone.
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = 70,
            distanceMeters = 340,
        ),
    )
}

@Preview(
    name = "Font scale 1.3x",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardFontScaleOneThreePreview() {
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = 90,
            nextLimitKph = 70,
            distanceMeters = 340,
        ),
    )
}

@Preview(
    name = "Font scale 1.5x",
    widthDp = 360,
    heightDp = 640,
)
@Composable
private fun DashboardFontScaleOneFivePreview() {
    DashboardPreview(
        uiState = activeDashboardState(
            currentLimitKph = null,
            nextLimitKph = 70,
            distanceMeters = 1001,
        ),
    )
}

@Composable
private fun DashboardPreview(uiState: DashboardUiState) {
    NextLimitTheme {
        // The arguments are positional: uiState comes first, then four empty lambdas fill the
        // screen's remaining parameters, so no interaction does anything in a preview.
        DashboardScreen(
            uiState,
            {},
            {},
            {},
            {},
        )
    }
}

/**
 * Maps nextLimitKph onto upcomingLimitKph and distanceMeters onto upcomingDistanceMeters. Every
 * field not set here keeps its DashboardUiState default, which callers change through copy.
 */
private fun activeDashboardState(
    currentLimitKph: Int?,
    nextLimitKph: Int?,
    distanceMeters: Int?,
): DashboardUiState =
    DashboardUiState(
        sessionState = DriveSessionState.ACTIVE,
        currentLimitKph = currentLimitKph,
        upcomingLimitKph = nextLimitKph,
        upcomingDistanceMeters = distanceMeters,
        roadName = "D915",
    )
