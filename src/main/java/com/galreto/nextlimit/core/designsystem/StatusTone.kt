package com.galreto.nextlimit.core.designsystem

import androidx.compose.ui.graphics.Color

enum class StatusTone(internal val color: Color) {
    NEUTRAL(NextLimitColors.neutral),
    SUCCESS(NextLimitColors.success),
    ACCENT(NextLimitColors.accent),
    WARNING(NextLimitColors.warning),
    DANGER(NextLimitColors.danger),
}
