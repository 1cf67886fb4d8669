package com.galreto.nextlimit.feature.dashboard

/**
 * What the dashboard hands back to the app: the session commands and the two navigations.
 */
data class DashboardActions(
    val onStartSession: () -> Unit,
    val onStopSession: () -> Unit,
    val onOpenDrivingScreen: () -> Unit,
    val onOpenSettings: () -> Unit,
)
