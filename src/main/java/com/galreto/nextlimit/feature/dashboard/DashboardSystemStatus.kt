package com.galreto.nextlimit.feature.dashboard

/**
 * One scale shared by systemStatus and mapDataStatus in DashboardUiState.
 */
enum class DashboardSystemStatus {
    READY,
    INITIALIZING,
    WARNING,
    ERROR,
}
