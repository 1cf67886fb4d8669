package com.galreto.nextlimit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take

/**
 * Decides where the app starts and whether the driving screen opens by itself.
 */
@HiltViewModel
class NextLimitAppViewModel @Inject constructor(
    userPreferencesRepository: UserPreferencesRepository,
    driveSessionRepository: DriveSessionRepository,
) : ViewModel() {
    /**
     * Null until the stored preferences are read; then onboarding until it was completed, else the
     * dashboard. Only the first value counts, so the start does not move once the graph is built.
     */
    val startDestination: StateFlow<NextLimitDestination?> = userPreferencesRepository.preferences
        .take(1)
        .map { if (it.onboardingCompleted) NextLimitDestination.DASHBOARD else NextLimitDestination.ONBOARDING }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** True while a session runs, however it was started (phone or car), if the user wants the screen opened. */
    val shouldAutoOpenDrivingScreen: StateFlow<Boolean> =
        combine(driveSessionRepository.sessionState, userPreferencesRepository.preferences) { session, preferences ->
            session.isRunning && preferences.autoOpenDrivingScreen
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
}
