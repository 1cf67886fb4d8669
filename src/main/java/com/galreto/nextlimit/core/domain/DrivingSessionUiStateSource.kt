/*
 * Publishes the driving session's UI state as a StateFlow, which always holds a value.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DrivingSessionUiState
import kotlinx.coroutines.flow.StateFlow

interface DrivingSessionUiStateSource {
    val uiState: StateFlow<DrivingSessionUiState>
}
