/*
 * Builds the driving screen's state from five flows: session state, assist state and preferences
 * from outside, plus the report status and dismissed report ids held here. submitReport and
 * validateCommunityReport change those local flows at once and only then call
 * CommunityReportingService in viewModelScope, so the screen reacts before the service answers and
 * pending calls end when the view model is cleared.
 */
package com.galreto.nextlimit.feature.driving

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.CommunityReportingService
import com.galreto.nextlimit.core.domain.DrivingAssistService
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.CommunityReportType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Joins the session runtime state, the driving-assist state and the preferences into the driving
 * screen state, and carries the community report and confirmation actions.
 */
class DrivingViewModel @Inject constructor(
    drivingSessionUiStateSource: DrivingSessionUiStateSource,
    drivingAssistService: DrivingAssistService,
    private val communityReportingService: CommunityReportingService,
    userPreferencesRepository: UserPreferencesRepository,
) : ViewModel() {
    /**
     * Starts IDLE, turns SUBMITTING on submit, then SUBMITTED or ERROR once the service answers.
     */
    private val communityReportStatus = MutableStateFlow(CommunityReportUiStatus.IDLE)

    /**
     * Reports already answered; they are not offered for confirmation again.
     */
    private val dismissedCommunityEventIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * combine waits until every source has emitted once, then rebuilds the state on any change;
     * until then subscribers see initialValue, built from the two StateFlows' current values with
     * drivingUiState's defaults for the other arguments.
     */
    val uiState: StateFlow<DrivingUiState> = combine(
        drivingSessionUiStateSource.uiState,
        drivingAssistService.state,
        userPreferencesRepository.preferences,
        communityReportStatus,
        dismissedCommunityEventIds,
    ) { session, assistState, preferences, reportStatus, dismissedIds ->
        drivingUiState(
            source = session,
            assistState = assistState,
            preferences = preferences,
            communityReportStatus = reportStatus,
            dismissedCommunityEventIds = dismissedIds,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS),
        initialValue = drivingUiState(
            source = drivingSessionUiStateSource.uiState.value,
            assistState = drivingAssistService.state.value,
        ),
    )

    fun submitReport(type: CommunityReportType) {
        // Set before the coroutine starts, so the screen shows SUBMITTING even if the service
        // answers at once.
        communityReportStatus.value = CommunityReportUiStatus.SUBMITTING
        viewModelScope.launch {
            communityReportStatus.value = communityReportingService.submit(type).fold(
                onSuccess = { CommunityReportUiStatus.SUBMITTED },
                onFailure = { CommunityReportUiStatus.ERROR },
            )
        }
    }

    /**
     * The report is dismissed at once, whatever the outcome of the vote.
     */
    fun validateCommunityReport(eventId: String, stillThere: Boolean) {
        // update applies the add atomically, and adding an id already in the set changes nothing.
        dismissedCommunityEventIds.update { it + eventId }
        viewModelScope.launch {
            communityReportingService.validate(eventId, stillThere)
        }
    }

    private companion object {
        /**
         * Upstream collection keeps running this many milliseconds after the last subscriber
         * leaves, so a brief gap such as a configuration change does not restart it.
         */
        const val STOP_TIMEOUT_MILLIS = 5_000L
    }
}
