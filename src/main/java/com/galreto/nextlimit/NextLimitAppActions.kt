package com.galreto.nextlimit

/**
 * The settings and URI callbacks default to no-ops, so callers may omit them.
 */
data class NextLimitAppActions(
    val onStartSession: () -> Unit,
    val onStopSession: () -> Unit,
    val onOpenNotificationSettings: () -> Unit = {},
    /** Opens an https://, http:// or mailto: URI in an external app. */
    val onOpenExternalUri: (String) -> Unit = {},
)
