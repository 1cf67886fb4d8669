package com.galreto.nextlimit.core.designsystem

import androidx.compose.ui.unit.dp

object NextLimitDimensions {
    val speedSignSmall = 64.dp
    val speedSignMedium = 120.dp
    val speedSignLarge = 248.dp
    val buttonHeight = 56.dp
    val minimumTouchTarget = 48.dp
    val thinStroke = 2.dp
}
