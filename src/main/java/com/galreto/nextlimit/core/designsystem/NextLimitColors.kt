package com.galreto.nextlimit.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Fixed colours that do not follow the light or dark scheme: the regulatory sign colours, the
 * status tones (mid tones readable on both backgrounds) and the near-black extra-dim background.
 */
object NextLimitColors {
    val signRed = Color(0xFFD32F2F)
    val signWhite = Color(0xFFFFFFFF)
    val signText = Color(0xFF111111)
    val signUnknown = Color(0xFF8A94A0)

    val neutral = Color(0xFF8A94A0)
    val success = Color(0xFF2EA05F)
    val accent = Color(0xFF3D8BFD)
    val warning = Color(0xFFE3A008)
    val danger = Color(0xFFE5484D)

    val extraDim = Color(0xFF000000)

    internal val darkBackground = Color(0xFF090C10)
    internal val darkSurface = Color(0xFF12161C)
    internal val darkSurfaceVariant = Color(0xFF1E242C)
    internal val darkOnSurface = Color(0xFFE8ECF1)
    internal val darkOnSurfaceVariant = Color(0xFFA9B3BF)
    internal val darkPrimary = Color(0xFF6CB2FF)
    internal val darkOnPrimary = Color(0xFF00264D)
    internal val darkPrimaryContainer = Color(0xFF0B4A8F)
    internal val darkTertiary = Color(0xFFFFB74D)
    internal val darkError = Color(0xFFFF8A80)
    internal val darkOutline = Color(0xFF5C6670)
    internal val darkOutlineVariant = Color(0xFF2C333B)

    internal val lightBackground = Color(0xFFF6F8FA)
    internal val lightSurface = Color(0xFFFFFFFF)
    internal val lightSurfaceVariant = Color(0xFFE4E8ED)
    internal val lightOnSurface = Color(0xFF101418)
    internal val lightOnSurfaceVariant = Color(0xFF47515C)
    internal val lightPrimary = Color(0xFF0B5FCC)
    internal val lightOnPrimary = Color(0xFFFFFFFF)
    internal val lightPrimaryContainer = Color(0xFFD6E6FF)
    internal val lightTertiary = Color(0xFF8A5100)
    internal val lightError = Color(0xFFB3261E)
    internal val lightOutline = Color(0xFF77818C)
    internal val lightOutlineVariant = Color(0xFFC9D0D8)
}
