/*
 * Bundles container, border and distance colors, the distance text style and a sign size into one
 * value.
 */
package com.galreto.nextlimit.feature.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

private data class UpcomingVisualStyle(
    val containerColor: Color,
    val borderColor: Color,
    val distanceColor: Color,
    val distanceStyle: TextStyle,
    val signSize: Dp,
)
