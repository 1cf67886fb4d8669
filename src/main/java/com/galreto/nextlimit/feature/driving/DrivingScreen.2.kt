package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.galreto.nextlimit.core.designsystem.NextLimitColors
import com.galreto.nextlimit.core.model.CommunityReportType

@Composable
fun DrivingScreen(
    uiState: DrivingUiState,
    onStopClick: () -> Unit,
    onDashboardClick: () -> Unit,
    modifier: Modifier = Modifier,
    onReport: (CommunityReportType) -> Unit = {},
    onValidateCommunityReport: (reportId: String, stillThere: Boolean) -> Unit = { _, _ -> },
) {
    CriticalErrorHapticFeedback(uiState)
    var reportDialogVisible by remember { mutableStateOf(false) }
    val containerColor =
        if (uiState.extraDimEnabled) NextLimitColors.extraDim else MaterialTheme.colorScheme.background
    Surface(
        modifier = modifier.fillMaxSize(),
        color = containerColor,
    ) {
        ResponsiveDrivingContent(
            uiState = uiState,
            onStopClick = onStopClick,
            onDashboardClick = onDashboardClick,
            onReportClick = { reportDialogVisible = true },
            onValidateCommunityReport = onValidateCommunityReport,
        )
    }
    if (reportDialogVisible) {
        CommunityReportDialog(
            onDismiss = { reportDialogVisible = false },
            onReport = remember(onReport) {
                { type ->
                    reportDialogVisible = false
                    onReport(type)
                }
            },
        )
    }
}

// Vibrates once per newly reported critical error; the sequence present on first composition is ignored.
@Composable
private fun CriticalErrorHapticFeedback(uiState: DrivingUiState) {
    val hapticFeedback = LocalHapticFeedback.current
    // Seeded with the sequence present on first composition, so an error shown before this screen
    // appeared does not vibrate.
    var lastObservedSequence by remember { mutableLongStateOf(uiState.lastErrorSequence) }

    LaunchedEffect(uiState.lastErrorSequence, uiState.hapticOnCriticalError) {
        val isNewCriticalError = uiState.hapticOnCriticalError &&
            uiState.lastError != null &&
            uiState.lastErrorSequence > 0L &&
            uiState.lastErrorSequence != lastObservedSequence

        // Recorded even when haptics are off, so turning them on later does not replay an error
        // that was already seen.
        lastObservedSequence = uiState.lastErrorSequence

        if (isNewCriticalError) {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }
}
