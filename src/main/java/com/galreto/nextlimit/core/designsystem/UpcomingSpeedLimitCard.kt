package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * The next limit as a small upcoming sign beside its two labels and, when known, the road name.
 */
@Composable
fun UpcomingSpeedLimitCard(
    speedKph: Int,
    title: String,
    distanceLabel: String,
    modifier: Modifier = Modifier,
    roadName: String? = null,
) {
    PremiumCard(modifier = modifier) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SpeedLimitSign(
                speedKph = speedKph,
                diameter = NextLimitDimensions.speedSignSmall,
                state = SpeedLimitSignState.UPCOMING,
            )
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4)) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = NextLimitTypography.caption,
                )
                Text(
                    text = distanceLabel,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = NextLimitTypography.roadName,
                )
                if (roadName != null) {
                    Text(
                        text = roadName,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = NextLimitTypography.body,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
