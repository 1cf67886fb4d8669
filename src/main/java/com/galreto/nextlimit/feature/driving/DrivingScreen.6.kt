package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.model.CommunityReportType

// Card asking the driver to confirm (yes) or reject (no) a nearby community report.
@Composable
private fun CommunityConfirmationSection(
    confirmation: CommunityConfirmationUiState,
    onValidate: (String, Boolean) -> Unit,
) {
    // Used as an expression with no else, this when must cover every CommunityReportType, so
    // adding a report type will not compile until it has a label. Several types share one label.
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
    // widthIn comes before fillMaxWidth, so the card fills narrow screens but stops at 520 dp on
    // wide ones.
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
            // The limit line appears only when the report carries a speed limit; for null it is
            // left out.
            confirmation.reportedSpeedLimitKph?.let { limitKph ->
                Text(
                    text = stringResource(R.string.driving_following_limit, limitKph),
                    style = NextLimitTypography.status,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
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
                // The click lambda is remembered keyed on both onValidate and confirmation, so a
                // new report gets a fresh lambda carrying its own eventId. True marks the report
                // as confirmed.
                PrimaryDriveButton(
                    text = stringResource(android.R.string.yes),
                    onClick = remember(onValidate, confirmation) {
                        { onValidate(confirmation.eventId, true) }
                    },
                    modifier = Modifier.weight(1f),
                )
                // Same keying as the yes button; false marks the report as rejected. Both buttons
                // take weight 1f, so they split the row equally.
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
