package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

/**
 * A pill with a status dot and the session label.
 */
@Composable
fun DriveStatusIndicator(
    state: DriveStatusIndicatorState,
    label: String,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.semantics(mergeDescendants = true) {},
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = NextLimitSpacing.space12,
                vertical = NextLimitSpacing.space4,
            ),
            horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StatusDot(tone = state.tone)
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                style = NextLimitTypography.compactLabel,
            )
        }
    }
}
