/*
 * Selects which networks offline map updates may use.
 */
package com.galreto.nextlimit.core.model

/**
 * Stored in preferences by name, so renaming a constant resets the setting to its default.
 */
enum class OfflineUpdateNetworkPolicy {
    WIFI_ONLY,
    WIFI_AND_MOBILE,
}
