package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A value over its label, e.g. "90 km/h" over "Current limit".
 */
@Composable
fun MetricLabel(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4),
    ) {
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            style = NextLimitTypography.roadName,
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
    }
}
