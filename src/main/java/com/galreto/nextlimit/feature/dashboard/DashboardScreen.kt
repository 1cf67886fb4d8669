/*
 * Renders the home dashboard from a DashboardUiState. DashboardRoute is the stateful entry: it
 * collects the view model's state, reads the location permission again on every resume and gates
 * the start action on the view model before handing everything to DashboardScreen. DashboardScreen
 * reads only its arguments and lays out a scrolling column of header, permission and error
 * notices, current and upcoming limit cards, system status, session buttons and a settings link.
 * The private helpers at the end map session and status enums to string resources and indicator
 * states.
 */
package com.galreto.nextlimit.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.R
import com.galreto.nextlimit.core.designsystem.ConnectionIndicatorState
import com.galreto.nextlimit.core.designsystem.ConnectionStatusRow
import com.galreto.nextlimit.core.designsystem.DriveStatusIndicator
import com.galreto.nextlimit.core.designsystem.DriveStatusIndicatorState
import com.galreto.nextlimit.core.designsystem.MetricLabel
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.SpeedLimitSign
import com.galreto.nextlimit.core.designsystem.SpeedLimitSignState
import com.galreto.nextlimit.core.designsystem.UpcomingSpeedLimitCard
import com.galreto.nextlimit.core.model.CarConnectionState
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.DriveSessionState

/**
 * Serves as both the threshold for switching to kilometers and the divisor, so 1500 m becomes 1.5.
 */
private const val METERS_PER_KILOMETER = 1_000

/**
 * Links the view model and app actions to the screen; by default the view model is the Hilt
 * instance scoped to the nearest ViewModelStoreOwner.
 */
@Composable
fun DashboardRoute(
    actions: DashboardActions,
    notificationPermissionDenied: Boolean,
    onOpenNotificationSettings: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates in the background
    // cause no recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The permission may change in system settings while the app is away, so it is read again on
    // every resume.
    DisposableEffect(lifecycleOwner, viewModel) {
        // The effect is keyed on the owner and the view model, so a change to either disposes it
        // and registers a fresh observer for the new pair.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshLocationPermission()
            }
        }
        // A lifecycle that is already resumed brings a new observer up to its state, so ON_RESUME
        // arrives at once and the permission is also read when the effect first runs.
        lifecycleOwner.lifecycle.addObserver(observer)
        // As the block's last expression this is the effect's dispose result, run when a key
        // changes or the route leaves composition.
        DashboardRouteDisposable(lifecycleOwner, observer)
    }
    // A session starts only when the view model allows it (idle, precise location granted).
    val onStartClick = remember(viewModel, actions) {
        {
            // Checked at click time rather than at composition, so the latest session and
            // permission state decide; a refused start does nothing, and remember keeps one lambda
            // instance per view model and actions pair.
            if (viewModel.canStartSession()) {
                actions.onStartSession()
            }
        }
    }
    // The leading arguments are positional and must follow DashboardScreen's parameter order; the
    // callbacks share one type, so a swap would still compile.
    DashboardScreen(
        uiState,
        onStartClick,
        actions.onStopSession,
        actions.onOpenDrivingScreen,
        actions.onOpenSettings,
        modifier = modifier,
        notificationPermissionDenied = notificationPermissionDenied,
        onOpenNotificationSettings = onOpenNotificationSettings,
    )
}

/**
 * Reads nothing but its arguments, so any hand-built DashboardUiState can be drawn with plain
 * callbacks; the banner is off by default.
 */
@Composable
fun DashboardScreen(
    uiState: DashboardUiState,
    onStartClick: () -> Unit,
    onStopClick: () -> Unit,
    onOpenDrivingClick: () -> Unit,
    onOpenSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
    notificationPermissionDenied: Boolean = false,
    onOpenNotificationSettings: () -> Unit = {},
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Insets come before the scroll so content scrolls inside the safe drawing area; the
        // padding comes after, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = NextLimitSpacing.space24, vertical = NextLimitSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
        ) {
            DashboardHeader(uiState)
            // Shown only when the caller reports notifications denied; the route passes that flag
            // through unchanged.
            if (notificationPermissionDenied) {
                NotificationPermissionBanner(onOpenNotificationSettings)
            }
            // Shown whenever precise location is missing, whatever the session state.
            if (!uiState.hasPreciseLocationPermission) {
                Text(
                    text = stringResource(R.string.dashboard_location_permission_error),
                    color = MaterialTheme.colorScheme.error,
                    style = NextLimitTypography.status,
                )
            }
            // Copied to a local so the is-check smart-casts it and reason is read from that same
            // value; other DomainError kinds show no line here.
            val lastError = uiState.lastError
            if (lastError is DomainError.Unexpected) {
                Text(
                    text = stringResource(R.string.dashboard_last_error, lastError.reason),
                    color = MaterialTheme.colorScheme.error,
                    style = NextLimitTypography.status,
                )
            }
            CurrentLimitCard(uiState)
            // Without an upcoming limit the whole card is left out; a known limit with a null
            // distance shows the unknown-distance text instead.
            val upcomingLimit = uiState.upcomingLimitKph
            if (upcomingLimit != null) {
                UpcomingSpeedLimitCard(
                    speedKph = upcomingLimit,
                    title = stringResource(R.string.dashboard_next_limit),
                    distanceLabel = uiState.upcomingDistanceMeters?.let { distanceLabel(it) }
                        ?: stringResource(R.string.dashboard_distance_unknown),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            SystemStatusCard(uiState)
            SessionButtons(
                sessionState = uiState.sessionState,
                onStartClick = onStartClick,
                onStopClick = onStopClick,
                onOpenDrivingClick = onOpenDrivingClick,
            )
            // Settings stays reachable in every session state, centered below the session buttons.
            TextButton(
                onClick = onOpenSettingsClick,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Text(stringResource(R.string.dashboard_open_settings))
            }
        }
    }
}

/**
 * Emits the title row and the optional chip straight into the caller's column, so the chip gets
 * the same spacing as every other item.
 */
@Composable
private fun DashboardHeader(uiState: DashboardUiState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            color = MaterialTheme.colorScheme.onBackground,
            style = NextLimitTypography.roadName,
        )
        // The indicator state and its text both come from the same session state, so they cannot
        // disagree.
        DriveStatusIndicator(
            state = if (uiState.sessionState.isRunning) {
                DriveStatusIndicatorState.ACTIVE
            } else {
                DriveStatusIndicatorState.IDLE
            },
            label = uiState.sessionState.label(),
        )
    }
    if (uiState.carConnectionState == CarConnectionState.CONNECTED) {
        // Shown only for CONNECTED; the background comes before the padding, so the container
        // color also fills the margin around the text.
        Text(
            text = stringResource(R.string.dashboard_android_auto_connected),
            modifier = Modifier
                .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.small)
                .padding(horizontal = NextLimitSpacing.space12, vertical = NextLimitSpacing.space4),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = NextLimitTypography.compactLabel,
        )
    }
}

/**
 * The button only invokes the callback; opening the system settings is up to the caller.
 */
@Composable
private fun NotificationPermissionBanner(onOpenNotificationSettings: () -> Unit) {
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.dashboard_notification_permission_denied),
            color = MaterialTheme.colorScheme.onSurface,
            style = NextLimitTypography.body,
        )
        TextButton(onClick = onOpenNotificationSettings) {
            Text(stringResource(R.string.dashboard_open_notification_settings))
        }
    }
}

@Composable
private fun CurrentLimitCard(uiState: DashboardUiState) {
    val currentLimit = uiState.currentLimitKph
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null limit switches the sign to its UNKNOWN look, and the same null picks the
            // unknown text beside it.
            SpeedLimitSign(
                speedKph = currentLimit,
                diameter = NextLimitDimensions.speedSignMedium,
                state = if (currentLimit == null) SpeedLimitSignState.UNKNOWN else SpeedLimitSignState.CURRENT,
            )
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                // The limit number is the format argument of dashboard_limit_value, for example
                // 50.
                MetricLabel(
                    value = currentLimit?.let { stringResource(R.string.dashboard_limit_value, it) }
                        ?: stringResource(R.string.dashboard_limit_unknown),
                    label = stringResource(R.string.dashboard_current_limit),
                )
                // Shown only when showCurrentRoad is set and a name is known; the local copy lets
                // the null check smart-cast.
                val roadName = uiState.roadName
                if (uiState.showCurrentRoad && roadName != null) {
                    Text(
                        text = roadName,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = NextLimitTypography.body,
                    )
                }
            }
        }
    }
}

/**
 * Position, map and audio each map their status through the same label() and indicatorState()
 * pair.
 */
@Composable
private fun SystemStatusCard(uiState: DashboardUiState) {
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        ConnectionStatusRow(
            label = stringResource(R.string.dashboard_status_position),
            status = uiState.positionStatus.label(),
            state = uiState.positionStatus.indicatorState(),
        )
        ConnectionStatusRow(
            label = stringResource(R.string.dashboard_status_map),
            status = uiState.mapStatus.label(),
            state = uiState.mapStatus.indicatorState(),
        )
        ConnectionStatusRow(
            label = stringResource(R.string.dashboard_status_audio),
            status = uiState.audioStatus.label(),
            state = uiState.audioStatus.indicatorState(),
        )
    }
}

/**
 * A running session offers the driving screen and stop; otherwise only start.
 */
@Composable
private fun SessionButtons(
    sessionState: DriveSessionState,
    onStartClick: () -> Unit,
    onStopClick: () -> Unit,
    onOpenDrivingClick: () -> Unit,
) {
    if (sessionState.isRunning) {
        PrimaryDriveButton(
            text = stringResource(R.string.dashboard_open_driving),
            onClick = onOpenDrivingClick,
            modifier = Modifier.fillMaxWidth(),
        )
        // Disabled while STOPPING, so no second stop request can be sent from this button.
        SecondaryDriveButton(
            text = stringResource(R.string.dashboard_stop),
            onClick = onStopClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = sessionState != DriveSessionState.STOPPING,
        )
    } else {
        // This is the route's gated callback, so a press may do nothing when the view model
        // refuses the start.
        PrimaryDriveButton(
            text = stringResource(R.string.dashboard_start),
            onClick = onStartClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Meters below 1000, kilometers from 1000 up: 999 gives 999 m, 1000 gives 1.0 and 2345 gives 2.345
 * as the kilometer argument; rounding is left to the string resource.
 */
@Composable
private fun distanceLabel(distanceMeters: Int): String =
    if (distanceMeters >= METERS_PER_KILOMETER) {
        // Converted to Double first so the fraction survives; integer division would turn 1500
        // into 1.
        stringResource(R.string.dashboard_distance_kilometers, distanceMeters.toDouble() / METERS_PER_KILOMETER)
    } else {
        stringResource(R.string.dashboard_distance_meters, distanceMeters)
    }

/**
 * The when is exhaustive over the enum, so a new session state fails to compile until it gets a
 * string.
 */
@Composable
private fun DriveSessionState.label(): String = stringResource(
    when (this) {
        DriveSessionState.IDLE -> R.string.dashboard_session_idle
        DriveSessionState.STARTING -> R.string.dashboard_session_starting
        DriveSessionState.ACTIVE -> R.string.dashboard_session_active
        DriveSessionState.DEGRADED -> R.string.dashboard_session_degraded
        DriveSessionState.STOPPING -> R.string.dashboard_session_stopping
        DriveSessionState.ERROR -> R.string.dashboard_session_error
    },
)

/**
 * Same exhaustive mapping for system statuses; composable only because it reads string resources.
 */
@Composable
private fun DashboardSystemStatus.label(): String = stringResource(
    when (this) {
        DashboardSystemStatus.READY -> R.string.dashboard_status_ready
        DashboardSystemStatus.INITIALIZING -> R.string.dashboard_status_initializing
        DashboardSystemStatus.WARNING -> R.string.dashboard_status_warning
        DashboardSystemStatus.ERROR -> R.string.dashboard_status_error
    },
)

/**
 * Reads no resources, so it needs no composition; READY maps to connected and ERROR to
 * disconnected.
 */
private fun DashboardSystemStatus.indicatorState(): ConnectionIndicatorState = when (this) {
    DashboardSystemStatus.READY -> ConnectionIndicatorState.CONNECTED
    DashboardSystemStatus.INITIALIZING -> ConnectionIndicatorState.CONNECTING
    DashboardSystemStatus.WARNING -> ConnectionIndicatorState.DEGRADED
    DashboardSystemStatus.ERROR -> ConnectionIndicatorState.DISCONNECTED
}
