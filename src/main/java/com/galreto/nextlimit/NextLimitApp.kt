/*
 * Builds the app's navigation root by waiting for the view model to publish a start destination,
 * then hosting a single NavHost whose graph is split into primary, settings and diagnostic
 * destinations. Screen callbacks either navigate through the shared NavHostController or forward
 * to the caller's NextLimitAppActions. A LaunchedEffect keyed on the auto-open flag pushes the
 * driving screen on top. Private extensions hold the back-stack rules: onboarding is removed once
 * finished, and returning to the dashboard either pops to an existing entry or rebuilds the stack
 * around it.
 */
package com.galreto.nextlimit

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.os.LocaleListCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galreto.nextlimit.feature.dashboard.DashboardActions
import com.galreto.nextlimit.feature.dashboard.DashboardRoute
import com.galreto.nextlimit.feature.driving.DrivingRoute
import com.galreto.nextlimit.feature.onboarding.OnboardingRoute
import com.galreto.nextlimit.feature.settings.AboutRoute
import com.galreto.nextlimit.feature.settings.CreditsRoute
import com.galreto.nextlimit.feature.settings.DiagnosticsRoute
import com.galreto.nextlimit.feature.settings.DriveSimulatorRoute
import com.galreto.nextlimit.feature.settings.GpsReplayRoute
import com.galreto.nextlimit.feature.settings.LanguageAndMapsRoute
import com.galreto.nextlimit.feature.settings.OfflineMapsRoute
import com.galreto.nextlimit.feature.settings.SettingsRoute
import com.galreto.nextlimit.feature.settings.SettingsSection

/**
 * Renders nothing navigable until the view model's start destination is non-null, so the NavHost
 * is never created with a placeholder start route; the permission flag comes from the caller and
 * is only forwarded to the dashboard.
 */
@Composable
fun NextLimitApp(
    actions: NextLimitAppActions,
    notificationPermissionDenied: Boolean = false,
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    viewModel: NextLimitAppViewModel = hiltViewModel(),
) {
    val startDestination by viewModel.startDestination.collectAsStateWithLifecycle()
    val shouldAutoOpenDriving by viewModel.shouldAutoOpenDrivingScreen.collectAsStateWithLifecycle()
    // Copied into a plain local because a delegated property cannot be smart-cast, and the null
    // check below must narrow it to a non-null value.
    val resolvedStartDestination = startDestination

    if (resolvedStartDestination == null) {
        // The start destination is not known yet.
        Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Intentionally empty to avoid showing the wrong screen before the start destination is known.
        }
        return
    }
    // Rebuilt on each recomposition from the latest flow values and the caller's flag, so the host
    // always receives the current combination.
    val navigationState = NextLimitNavigationState(
        startDestination = resolvedStartDestination,
        shouldAutoOpenDriving = shouldAutoOpenDriving,
        notificationPermissionDenied = notificationPermissionDenied,
    )

    NextLimitNavHost(
        navController = navController,
        state = navigationState,
        actions = actions,
        modifier = modifier,
    )
}

/**
 * Registers every route on the controller and, separately, reacts to the auto-open flag after
 * composition.
 */
@Composable
private fun NextLimitNavHost(
    navController: NavHostController,
    state: NextLimitNavigationState,
    actions: NextLimitAppActions,
    modifier: Modifier = Modifier,
) {
    NavHost(
        navController = navController,
        startDestination = state.startDestination.route,
        modifier = modifier,
    ) {
        // The same language function reference is handed to onboarding and to the language screen,
        // so both apply locales the same way.
        primaryDestinations(navController, actions, state.notificationPermissionDenied, ::applyApplicationLanguage)
        settingsDestinations(navController, actions, ::applyApplicationLanguage)
        diagnosticDestinations(navController, actions)
    }

    // Keyed on the flag, so it reruns only when the value changes. The route check skips
    // navigation when Driving is already current, and launchSingleTop guards against a second copy
    // on top: with the flag true on the dashboard, the stack becomes [DASHBOARD, DRIVING]; with
    // Driving already shown, nothing happens.
    LaunchedEffect(state.shouldAutoOpenDriving) {
        if (state.shouldAutoOpenDriving && navController.currentDestination?.route != NextLimitDestination.DRIVING.route) {
            navController.navigate(NextLimitDestination.DRIVING.route) {
                launchSingleTop = true
            }
        }
    }
}

private fun NavGraphBuilder.primaryDestinations(
    navController: NavHostController,
    actions: NextLimitAppActions,
    notificationPermissionDenied: Boolean,
    onApplyLanguage: (String) -> Unit,
) {
    composable(NextLimitDestination.ONBOARDING.route) {
        OnboardingRoute(
            onFinish = { navController.finishOnboarding() },
            onManageOfflineMaps = { navController.navigate(NextLimitDestination.OFFLINE_MAPS.route) },
            onChangeLanguage = onApplyLanguage,
        )
    }
    // Session start and stop go straight to the app-level actions, while the two open callbacks
    // are navigation lambdas bundled into the same DashboardActions.
    composable(NextLimitDestination.DASHBOARD.route) {
        DashboardRoute(
            actions = DashboardActions(
                onStartSession = actions.onStartSession,
                onStopSession = actions.onStopSession,
                onOpenDrivingScreen = { navController.navigate(NextLimitDestination.DRIVING.route) },
                onOpenSettings = { navController.navigate(NextLimitDestination.SETTINGS.route) },
            ),
            notificationPermissionDenied = notificationPermissionDenied,
            onOpenNotificationSettings = actions.onOpenNotificationSettings,
        )
    }
    // Both exits use returnToDashboard rather than popBackStack, so leaving works even when no
    // dashboard entry sits below Driving.
    composable(NextLimitDestination.DRIVING.route) {
        DrivingRoute(
            onStopSession = actions.onStopSession,
            onStopped = { navController.returnToDashboard() },
            onDashboardClick = { navController.returnToDashboard() },
        )
    }
}

/**
 * Each back callback pops exactly one entry, returning to whichever screen opened the destination.
 */
private fun NavGraphBuilder.settingsDestinations(
    navController: NavHostController,
    actions: NextLimitAppActions,
    onApplyLanguage: (String) -> Unit,
) {
    composable(NextLimitDestination.SETTINGS.route) {
        SettingsRoute(
            onBackClick = { navController.popBackStack() },
            onSectionClick = navController::navigateFromSettings,
        )
    }
    composable(NextLimitDestination.ABOUT.route) {
        AboutRoute(
            onBackClick = { navController.popBackStack() },
            onCreditsClick = { navController.navigate(NextLimitDestination.CREDITS.route) },
        )
    }
    composable(NextLimitDestination.CREDITS.route) {
        CreditsRoute(
            onBackClick = { navController.popBackStack() },
            onOpenUri = actions.onOpenExternalUri,
        )
    }
    composable(NextLimitDestination.LANGUAGE_AND_MAPS.route) {
        LanguageAndMapsRoute(
            onBackClick = { navController.popBackStack() },
            onOpenOfflineMaps = { navController.navigate(NextLimitDestination.OFFLINE_MAPS.route) },
            onApplyLanguage = onApplyLanguage,
        )
    }
    // Offline maps is reachable from onboarding, the language screen and GPS replay; the
    // confirmation action appears only when the entry directly beneath is onboarding, evaluated
    // when this entry composes.
    composable(NextLimitDestination.OFFLINE_MAPS.route) {
        val opensFromOnboarding = navController.previousBackStackEntry?.destination?.route ==
            NextLimitDestination.ONBOARDING.route
        OfflineMapsRoute(
            onBackClick = { navController.popBackStack() },
            showConfirmationAction = opensFromOnboarding,
        )
    }
}

/**
 * GPS replay receives the same session start and stop actions as the dashboard.
 */
private fun NavGraphBuilder.diagnosticDestinations(
    navController: NavHostController,
    actions: NextLimitAppActions,
) {
    composable(NextLimitDestination.DIAGNOSTICS.route) {
        DiagnosticsRoute(
            onBackClick = { navController.popBackStack() },
            onDriveSimulatorClick = { navController.navigate(NextLimitDestination.DRIVE_SIMULATOR.route) },
            onGpsReplayClick = { navController.navigate(NextLimitDestination.GPS_REPLAY.route) },
        )
    }
    composable(NextLimitDestination.DRIVE_SIMULATOR.route) {
        DriveSimulatorRoute(onBackClick = { navController.popBackStack() })
    }
    composable(NextLimitDestination.GPS_REPLAY.route) {
        GpsReplayRoute(
            onBack = { navController.popBackStack() },
            onStartSession = actions.onStartSession,
            onStopSession = actions.onStopSession,
            onOpenOfflineMaps = { navController.navigate(NextLimitDestination.OFFLINE_MAPS.route) },
        )
    }
}

/**
 * Removing onboarding inclusively means back from the dashboard cannot return to it: [ONBOARDING]
 * becomes [DASHBOARD].
 */
private fun NavHostController.finishOnboarding() {
    navigate(NextLimitDestination.DASHBOARD.route) {
        popUpTo(NextLimitDestination.ONBOARDING.route) { inclusive = true }
    }
}

/**
 * Four sections produce no navigation here. Because the when covers an enum subject, a new
 * SettingsSection constant needs a branch before this compiles.
 */
private fun NavHostController.navigateFromSettings(section: SettingsSection) {
    when (section) {
        SettingsSection.AUDIO,
        SettingsSection.DRIVING,
        SettingsSection.ANNOUNCEMENTS,
        SettingsSection.PRIVACY,
        -> Unit

        SettingsSection.MAP_DATA -> navigate(NextLimitDestination.LANGUAGE_AND_MAPS.route)
        SettingsSection.ABOUT -> navigate(NextLimitDestination.ABOUT.route)
        SettingsSection.CREDITS -> navigate(NextLimitDestination.CREDITS.route)
        SettingsSection.DIAGNOSTICS -> navigate(NextLimitDestination.DIAGNOSTICS.route)
    }
}

/**
 * Applies the tag app-wide through AppCompat's per-app locale API; the string is parsed as a
 * language-tag list.
 */
private fun applyApplicationLanguage(languageTag: String) {
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
}

/**
 * First tries to pop back to an existing dashboard, keeping it on the stack: [DASHBOARD, DRIVING]
 * becomes [DASHBOARD]. popBackStack returns false when no dashboard entry exists, such as
 * [DRIVING] alone.
 */
private fun NavHostController.returnToDashboard() {
    val popped = popBackStack(
        route = NextLimitDestination.DASHBOARD.route,
        inclusive = false,
    )
    if (!popped) {
        navigate(NextLimitDestination.DASHBOARD.route) {
            // Clearing up to and including the graph leaves the dashboard as the only entry, so
            // [DRIVING] becomes [DASHBOARD] and back then exits.
            popUpTo(graph.id) { inclusive = true }
        }
    }
}
