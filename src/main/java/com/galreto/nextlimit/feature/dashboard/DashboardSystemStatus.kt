package com.galreto.nextlimit.feature.dashboard

/**
 * One scale shared by positionStatus, mapStatus and audioStatus in DashboardUiState.
 */
enum class DashboardSystemStatus {
    READY,
    INITIALIZING,
    WARNING,
    ERROR,
}
