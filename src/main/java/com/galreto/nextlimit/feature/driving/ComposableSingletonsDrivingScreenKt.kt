/*
 * Holds fixed composable lambdas for the driving screen: string-resource labels for button slots,
 * a caption shown inside an animated visibility block, an empty slot, and preview bodies. Each
 * preview lambda builds a DrivingUiState, mostly through previewState with a few fields
 * overridden, and renders DrivingScreen with no-op stop and dashboard callbacks.
 */
package com.galreto.nextlimit.feature.driving

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth

/**
 * The RowScope receiver lets this fill a Row-based content slot; the label is read from string
 * resources, so it follows the device locale.
 */
internal val drivingDashboardButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.driving_dashboard)) }

internal val reportCancelButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.driving_report_cancel)) }

internal val reportButtonLambda: @Composable () -> Unit = { Text(stringResource(R.string.driving_report)) }

/**
 * The AnimatedVisibilityScope receiver means this caption is only composed as the content of an
 * AnimatedVisibility block, with top padding separating it from what sits above.
 */
internal val announcementCompletedLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
        text = stringResource(R.string.driving_announcement_completed),
        color = MaterialTheme.colorScheme.tertiary,
        style = NextLimitTypography.caption,
    )
}

/**
 * Composes nothing, for slots that need content but should stay blank.
 */
internal val emptyContentLambda: @Composable () -> Unit = {}

/**
 * Only vehicleSpeedKph is passed. Every other field keeps its DrivingUiState default.
 */
internal val drivingScreenDefaultPreviewLambda: @Composable () -> Unit = { DrivingScreen(uiState = DrivingUiState(vehicleSpeedKph = 0.0), onStopClick = {}, onDashboardClick = {}) }

internal val previewStateDefaultLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(), onStopClick = {}, onDashboardClick = {}) }

/**
 * Here currentLimitKph (130) is above upcomingLimitKph (110), with 1200 m distance.
 */
internal val motorwayLimitsLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(currentLimitKph = 130, upcomingLimitKph = 110, upcomingDistanceMeters = 1200), onStopClick = {}, onDashboardClick = {}) }

/**
 * Sets all three limit fields to null, showing the screen with no limit data.
 */
internal val unknownLimitsLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(currentLimitKph = null, upcomingLimitKph = null, upcomingDistanceMeters = null), onStopClick = {}, onDashboardClick = {}) }

/**
 * Changes only locationQuality from the previewState defaults.
 */
internal val poorLocationLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(locationQuality = LocationQuality.POOR), onStopClick = {}, onDashboardClick = {}) }

internal val degradedProviderLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(providerHealth = ProviderHealth.DEGRADED), onStopClick = {}, onDashboardClick = {}) }

/**
 * Passes no overrides, so it renders the same state as previewStateDefaultLambda.
 */
internal val ninetyLimitLambda: @Composable () -> Unit = { DrivingScreen(uiState = previewState(), onStopClick = {}, onDashboardClick = {}) }
