package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography

/**
 * Draws the next speed limit, its summary and the estimated time to reach it.
 */
@Composable
private fun UpcomingLimitSection(
    uiState: DrivingUiState,
) {
    // One emphasis value drives both the summary colour and the background, so they always change
    // together.
    val emphasis = upcomingEmphasis(uiState.upcomingDistanceMeters)
    val upcomingDescription = upcomingAccessibilityDescription(uiState)
    val contentColor =
        when (emphasis) {
            UpcomingEmphasis.LOW -> MaterialTheme.colorScheme.onSurfaceVariant
            UpcomingEmphasis.NORMAL -> MaterialTheme.colorScheme.onBackground
            UpcomingEmphasis.HIGH -> MaterialTheme.colorScheme.primary
        }
    // clearAndSetSemantics drops the semantics of the child texts, so a screen reader announces
    // only upcomingDescription, as one node, instead of each line separately.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .clearAndSetSemantics { contentDescription = upcomingDescription },
        shape = MaterialTheme.shapes.large,
        color =
            when (emphasis) {
                // Only HIGH emphasis gets a tinted background. LOW and NORMAL differ only by text
                // colour.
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
            // Text shrinks from 40 sp down to 24 sp in 1 sp steps to stay on one line. It is cut
            // with an ellipsis only when 24 sp still does not fit.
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
            // A null, zero or negative estimate hides the seconds row entirely rather than showing
            // a nonsensical count.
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
