package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

/**
 * A coloured dot, the subsystem label and its status text, read as one node.
 */
@Composable
fun ConnectionStatusRow(
    label: String,
    status: String,
    state: ConnectionIndicatorState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusDot(tone = state.tone)
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = NextLimitTypography.body,
        )
        Text(
            text = status,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.status,
        )
    }
}
