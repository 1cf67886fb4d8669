/*
 * Immutable offline-maps screen state; a default instance starts loading, with no regions, updates
 * off and the WIFI_ONLY policy.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.OfflineUpdateNetworkPolicy

data class OfflineMapsUiState(
    val regions: List<OfflineRegionUiState> = emptyList(),
    val automaticUpdatesEnabled: Boolean = false,
    val networkPolicy: OfflineUpdateNetworkPolicy = OfflineUpdateNetworkPolicy.WIFI_ONLY,
    val loading: Boolean = true,
    val error: Boolean = false,
)
