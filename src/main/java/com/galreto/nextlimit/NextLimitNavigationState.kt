package com.galreto.nextlimit

/**
 * What the navigation host is built from once the start destination is known.
 */
data class NextLimitNavigationState(
    val startDestination: NextLimitDestination,
    val shouldAutoOpenDriving: Boolean,
    val notificationPermissionDenied: Boolean,
)
