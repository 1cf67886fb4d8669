package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = NextLimitColors.darkPrimary,
    onPrimary = NextLimitColors.darkOnPrimary,
    primaryContainer = NextLimitColors.darkPrimaryContainer,
    onPrimaryContainer = NextLimitColors.darkOnSurface,
    tertiary = NextLimitColors.darkTertiary,
    onTertiary = NextLimitColors.darkBackground,
    background = NextLimitColors.darkBackground,
    onBackground = NextLimitColors.darkOnSurface,
    surface = NextLimitColors.darkSurface,
    onSurface = NextLimitColors.darkOnSurface,
    surfaceVariant = NextLimitColors.darkSurfaceVariant,
    onSurfaceVariant = NextLimitColors.darkOnSurfaceVariant,
    surfaceContainerLow = NextLimitColors.darkSurface,
    surfaceContainer = NextLimitColors.darkSurface,
    surfaceContainerHigh = NextLimitColors.darkSurfaceVariant,
    error = NextLimitColors.darkError,
    onError = NextLimitColors.darkBackground,
    outline = NextLimitColors.darkOutline,
    outlineVariant = NextLimitColors.darkOutlineVariant,
)

private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = NextLimitColors.lightPrimary,
    onPrimary = NextLimitColors.lightOnPrimary,
    primaryContainer = NextLimitColors.lightPrimaryContainer,
    onPrimaryContainer = NextLimitColors.lightOnSurface,
    tertiary = NextLimitColors.lightTertiary,
    onTertiary = NextLimitColors.lightOnPrimary,
    background = NextLimitColors.lightBackground,
    onBackground = NextLimitColors.lightOnSurface,
    surface = NextLimitColors.lightSurface,
    onSurface = NextLimitColors.lightOnSurface,
    surfaceVariant = NextLimitColors.lightSurfaceVariant,
    onSurfaceVariant = NextLimitColors.lightOnSurfaceVariant,
    error = NextLimitColors.lightError,
    onError = NextLimitColors.lightOnPrimary,
    outline = NextLimitColors.lightOutline,
    outlineVariant = NextLimitColors.lightOutlineVariant,
)

/**
 * Material 3 theme of the app; follows the system dark setting unless told otherwise.
 */
@Composable
fun NextLimitTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        content = content,
    )
}
