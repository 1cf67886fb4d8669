/*
 * Backs the offline maps screen by merging the map manager's catalog and install statuses, the
 * stored preferences, and two local loading and error flags into one uiState. Region actions are
 * forwarded to the manager in their own coroutines, and dynamic data sync goes straight to its
 * scheduler. Update settings are saved before the periodic update is rescheduled.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.DynamicRoadDataSyncScheduler
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.OfflineUpdateScheduler
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.OfflineUpdateNetworkPolicy
import com.galreto.nextlimit.core.model.UserPreferences
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Region cards from the catalog and the install statuses, plus the automatic-update settings. The
 * catalog is refreshed once on creation and again on retry.
 */
class OfflineMapsViewModel @Inject constructor(
    private val manager: OfflineMapManager,
    private val preferencesRepository: UserPreferencesRepository,
    private val updateScheduler: OfflineUpdateScheduler,
    private val dynamicSyncScheduler: DynamicRoadDataSyncScheduler,
) : ViewModel() {
    /**
     * Starts true because init begins a catalog refresh straight away. The error flag starts false
     * and only a failed refresh sets it.
     */
    private val loading = MutableStateFlow(true)
    private val error = MutableStateFlow(false)

    /**
     * Collects eagerly from creation until viewModelScope is cancelled. Combine emits only once
     * all five flows have a value, so until then collectors see the default OfflineMapsUiState().
     */
    val uiState: StateFlow<OfflineMapsUiState> =
        combine(
            manager.catalog,
            manager.statuses,
            preferencesRepository.preferences,
            loading,
            error,
        ) { catalog, statuses, preferences, isLoading, isError ->
            offlineMapsUiState(catalog, statuses, preferences, isLoading, isError)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, OfflineMapsUiState())

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Both flags are reset before every attempt, so a retry clears an earlier error and
            // shows loading again.
            loading.value = true
            error.value = false
            try {
                manager.refreshCatalog()
            } catch (exception: IOException) {
                // Only an IOException turns into the error flag, and finally clears loading
                // whatever the outcome.
                error.value = true
            } finally {
                loading.value = false
            }
        }
    }

    fun download(regionId: String) {
        // Each region action launches its own coroutine and returns at once, without waiting for
        // the manager.
        viewModelScope.launch { manager.download(regionId) }
    }

    fun pause(regionId: String) {
        viewModelScope.launch { manager.pause(regionId) }
    }

    fun resume(regionId: String) {
        viewModelScope.launch { manager.resume(regionId) }
    }

    fun cancel(regionId: String) {
        viewModelScope.launch { manager.cancel(regionId) }
    }

    fun delete(regionId: String) {
        viewModelScope.launch { manager.delete(regionId) }
    }

    fun syncDynamicData(regionId: String) {
        // Not launched in a coroutine: syncNow is called directly with the region id.
        dynamicSyncScheduler.syncNow(regionId)
    }

    fun setAutomaticUpdates(enabled: Boolean) {
        updateSchedule { it.copy(offlineAutomaticUpdatesEnabled = enabled) }
    }

    fun setNetworkPolicy(policy: OfflineUpdateNetworkPolicy) {
        updateSchedule { it.copy(offlineUpdateNetworkPolicy = policy) }
    }

    /** Saves the change, then reschedules the periodic update from what was saved. */
    private fun updateSchedule(transform: (UserPreferences) -> UserPreferences) {
        viewModelScope.launch {
            preferencesRepository.update(transform)
            // Read back after update returns, so the scheduler gets both stored values, including
            // the one this call did not change.
            val preferences = preferencesRepository.preferences.first()
            updateScheduler.schedule(preferences.offlineAutomaticUpdatesEnabled, preferences.offlineUpdateNetworkPolicy)
        }
    }
}
