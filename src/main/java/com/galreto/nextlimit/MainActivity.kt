/*
 * Hosts the Compose UI and connects its callbacks to the driving session controller, a
 * notification permission prompt and external app intents. On Android 13 and later, starting a
 * session first checks POST_NOTIFICATIONS; if it is missing, the launcher asks for it and only a
 * grant starts the session. A denial sets an observable flag that the UI receives, and onResume
 * clears that flag once the permission is present. External links go through externalIntent, which
 * accepts only http, https and mailto schemes, and launch failures are ignored.
 */
package com.galreto.nextlimit

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.service.driving.DrivingSessionController
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var drivingSessionController: DrivingSessionController

    /**
     * Compose state, so changing it recomposes NextLimitApp, which reads value inside setContent.
     */
    private val notificationPermissionDenied = mutableStateOf(false)

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            notificationPermissionDenied.value = !granted
            // A denial leaves the session stopped.
            if (granted) {
                drivingSessionController.startSession()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            NextLimitTheme {
                NextLimitApp(
                    actions = NextLimitAppActions(
                        onStartSession = ::startDrivingSession,
                        onStopSession = { drivingSessionController.stopSession() },
                        onOpenNotificationSettings = ::openNotificationSettings,
                        onOpenExternalUri = ::openExternalUri,
                    ),
                    notificationPermissionDenied = notificationPermissionDenied.value,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only clears the flag and never sets it. Below API 33 there is no runtime notification
        // permission, so the flag is always cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionDenied.value = false
        }
    }

    private fun startDrivingSession() {
        // For example, API 34 without the grant gives true and shows the prompt, while API 31
        // gives false and starts the session at once.
        val needsRuntimePrompt =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
        if (needsRuntimePrompt) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Resets any earlier denial, since the permission is already held.
            notificationPermissionDenied.value = false
            drivingSessionController.startSession()
        }
    }

    private fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
            Settings.EXTRA_APP_PACKAGE,
            packageName,
        )
        startActivity(intent)
    }

    private fun openExternalUri(uri: String) {
        // Unsupported or schemeless URIs are ignored silently.
        val intent = externalIntent(uri) ?: return
        if (intent.resolveActivity(packageManager) == null) return
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // No handler for this scheme despite resolveActivity passing.
        } catch (_: SecurityException) {
            // Launch not permitted.
        }
    }
}

/**
 * Builds the external-navigation intent for [uri], or `null` when its scheme is not supported.
 *
 * - `mailto:` → `ACTION_SENDTO`
 * - `http` / `https` → `ACTION_VIEW`
 *
 * Any other scheme is rejected.
 */
internal fun externalIntent(uri: String): Intent? {
    // Example: "MAILTO:x@y" has the scheme "MAILTO", which lowercases to "mailto" and gives
    // ACTION_SENDTO. "example.com" has no scheme and gives null.
    val parsed = uri.toUri()
    // Locale.ROOT keeps locale-specific case rules from altering ASCII schemes.
    return when (parsed.scheme?.lowercase(Locale.ROOT)) {
        "http", "https" -> Intent(Intent.ACTION_VIEW, parsed)
        "mailto" -> Intent(Intent.ACTION_SENDTO, parsed)
        else -> null
    }
}
