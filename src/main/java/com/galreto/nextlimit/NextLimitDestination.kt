/*
 * Lists the screens reachable in navigation, each with its route string. NextLimitAppViewModel
 * only ever starts on ONBOARDING or DASHBOARD.
 */
package com.galreto.nextlimit

/**
 * Every screen of the app's navigation graph, each under its own route.
 */
enum class NextLimitDestination(val route: String) {
    ONBOARDING("onboarding"),
    DASHBOARD("dashboard"),
    DRIVING("driving"),
    SETTINGS("settings"),
    ABOUT("about"),
    CREDITS("credits"),
    LANGUAGE_AND_MAPS("language_and_maps"),
    OFFLINE_MAPS("offline_maps"),
    DIAGNOSTICS("diagnostics"),
    DRIVE_SIMULATOR("drive_simulator"),
    GPS_REPLAY("gps_replay"),
}
