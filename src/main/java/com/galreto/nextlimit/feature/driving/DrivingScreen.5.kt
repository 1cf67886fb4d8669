package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.model.CommunityReportType

@Composable
private fun SecondaryNavigation(
    uiState: DrivingUiState,
    onDashboardClick: () -> Unit,
    onReportClick: () -> Unit,
) {
    // When secondary interactions are not allowed, the dashboard button is hidden and only the
    // report action stays reachable.
    if (uiState.allowsSecondaryInteractions) {
        // spacedBy with CenterHorizontally keeps both buttons together as a centred group instead
        // of pushing them to the edges.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                NextLimitSpacing.space8,
                Alignment.CenterHorizontally,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onDashboardClick) {
                Text(stringResource(R.string.driving_back_to_dashboard))
            }
            SecondaryDriveButton(
                label = stringResource(R.string.driving_report),
                onClick = onReportClick,
            )
        }
    } else {
        // Only the report action is offered; keep it from stretching too wide.
        SecondaryDriveButton(
            label = stringResource(R.string.driving_report),
            onClick = onReportClick,
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth(),
        )
    }
}

/**
 * Dismissing by tapping outside and the dismiss button both go through the same onDismiss.
 */
@Composable
private fun CommunityReportDialog(
    onDismiss: () -> Unit,
    onReport: (CommunityReportType) -> Unit,
) {
    // confirmButton is left empty because each report option below acts as its own confirm.
    // Picking one calls only onReport, never onDismiss, so closing the dialog after a report is up
    // to the caller.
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
                // Incorrect speed limit uses the primary style and comes first, so it stands out
                // from the other report types.
                PrimaryDriveButton(
                    label = stringResource(R.string.driving_report_incorrect_limit),
                    onClick = { onReport(CommunityReportType.INCORRECT_SPEED_LIMIT) },
                    modifier = Modifier.fillMaxWidth(),
                )
                SecondaryDriveButton(
                    label = stringResource(R.string.driving_report_road_works),
                    onClick = { onReport(CommunityReportType.ROAD_WORKS) },
                    modifier = Modifier.fillMaxWidth(),
                )
                SecondaryDriveButton(
                    label = stringResource(R.string.driving_report_other),
                    onClick = { onReport(CommunityReportType.OTHER) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
