package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

/**
 * A title with an optional description and trailing control. The row is clickable only when
 * onClick is given and enabled is true; a disabled row is drawn faded.
 */
@Composable
fun SettingsRow(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    val clickModifier = if (onClick != null) {
        Modifier.clickable(enabled = enabled, onClick = onClick)
    } else {
        Modifier
    }
    Row(
        modifier = modifier
            .heightIn(min = NextLimitDimensions.minimumTouchTarget)
            .then(clickModifier)
            .alpha(if (enabled) 1f else 0.5f)
            .padding(vertical = NextLimitSpacing.space8),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4),
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = NextLimitTypography.body,
            )
            if (description != null) {
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = NextLimitTypography.caption,
                )
            }
        }
        trailingContent?.invoke()
    }
}
