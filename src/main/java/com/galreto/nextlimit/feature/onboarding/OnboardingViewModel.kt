/*
 * Runs the onboarding flow as a fixed sequence of steps. It keeps one immutable state snapshot
 * that the screen observes, plus a buffered channel of one-shot events: permission request, open
 * settings, apply language and completion. On creation it combines stored preferences with the
 * offline map catalog and statuses, and re-derives the language, permission status, options and
 * installed map list on every emission. Most user actions update the state first, then persist the
 * same value in a coroutine, so a failed write usually leaves the shown value in place. The voice
 * catalog loads lazily the first time the voice test step is entered, and completion persists its
 * flag before the completion event is sent.
 */
package com.galreto.nextlimit.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galreto.nextlimit.core.domain.AnnouncementTextFormatter
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.countryFlagEmoji
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OnboardingViewModel @Inject constructor(
    private val permissionManager: PermissionManager,
    private val speechEngine: SpeechEngine,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val offlineMapManager: OfflineMapManager,
    private val clock: Clock
) : ViewModel() {

    /**
     * Mirrors the stored flag and is passed to the permission manager as hasRequestedBefore; it is
     * also set locally before persisting, so the status computed after a request sees it even if
     * the write fails, and each preferences emission overwrites it.
     */
    private var locationPermissionRequested = false
    /**
     * Holds the last rationale flag reported by the screen; it only takes effect through
     * currentLocationPermissionStatus.
     */
    private var shouldShowLocationRationale = false
    /**
     * Becomes true after a load succeeds or fails, so later entries into the voice test step never
     * reload the catalog.
     */
    private var voiceCatalogLoaded = false
    private val mutableUiState = MutableStateFlow(OnboardingUiState())
    /**
     * With a buffered channel, trySend from non-suspending handlers succeeds while buffer space
     * remains, and events sent before the screen collects are kept; receiveAsFlow hands each event
     * to a single collector.
     */
    private val eventChannel = Channel<OnboardingEvent>(Channel.BUFFERED)

    val uiState: StateFlow<OnboardingUiState> = mutableUiState.asStateFlow()
    val events: Flow<OnboardingEvent> = eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            combine(
                userPreferencesRepository.preferences,
                offlineMapManager.catalog,
                offlineMapManager.statuses
            ) { preferences, catalog, statuses ->
                Triple(preferences, catalog, statuses)
            }.collect { (preferences, catalog, statuses) ->
                    locationPermissionRequested = preferences.locationPermissionRequested
                    // Until a language has been chosen, the device language is suggested, falling
                    // back to ENGLISH when fromLanguageCode returns null; the FRENCH default of
                    // the state is replaced on the first emission.
                    val selectedLanguage = if (preferences.applicationLanguageSelected) {
                        preferences.speechLanguage
                    } else {
                        val deviceLanguage = Locale.getDefault().language
                        SpeechLanguage.fromLanguageCode(deviceLanguage) ?: SpeechLanguage.ENGLISH
                    }
                    mutableUiState.update { state ->
                        val locale = Locale.forLanguageTag(selectedLanguage.languageTag)
                        state.copy(
                            speechLanguage = selectedLanguage,
                            languageSelected = preferences.applicationLanguageSelected,
                            locationPermissionStatus = if (state.isLocationRequestInFlight) {
                                state.locationPermissionStatus
                            } else {
                                currentLocationPermissionStatus()
                            },
                            audioBehavior = preferences.audioBehavior,
                            speechVoiceId = preferences.speechVoiceId,
                            installedMaps = installedMapSummaries(catalog, statuses, locale),
                            voiceAnnouncementsEnabled = preferences.voiceAnnouncementsEnabled,
                            keepDrivingScreenOn = preferences.keepDrivingScreenOn,
                            autoOpenDrivingScreen = preferences.autoOpenDrivingScreen
                        )
                    }
                }
        }
    }

    /**
     * Only LANGUAGE, which needs a chosen language, and LOCATION, which needs PRECISE permission,
     * can block; other steps advance unconditionally and READY finishes the flow.
     */
    fun onContinue() {
        when (mutableUiState.value.step) {
            OnboardingStep.LANGUAGE -> if (mutableUiState.value.languageSelected) {
                moveTo(OnboardingStep.ANTICIPATION)
            }
            OnboardingStep.ANTICIPATION -> moveTo(OnboardingStep.PARALLEL_USE)
            OnboardingStep.PARALLEL_USE -> moveTo(OnboardingStep.LOCATION)
            OnboardingStep.LOCATION -> if (
                mutableUiState.value.locationPermissionStatus == LocationPermissionStatus.PRECISE
            ) {
                moveTo(OnboardingStep.VOICE_TEST)
            }
            OnboardingStep.VOICE_TEST -> moveTo(OnboardingStep.MAP_DATA)
            OnboardingStep.MAP_DATA -> moveTo(OnboardingStep.READY)
            OnboardingStep.READY -> completeOnboarding()
        }
    }

    /**
     * Alternative exit from LOCATION once the user has answered the prompt without granting
     * PRECISE access; NOT_REQUESTED blocks it, so a request must be attempted first.
     */
    fun onContinueWithoutLocation() {
        val currentStatus = mutableUiState.value.locationPermissionStatus
        if (
            mutableUiState.value.step == OnboardingStep.LOCATION &&
            currentStatus != LocationPermissionStatus.NOT_REQUESTED &&
            currentStatus != LocationPermissionStatus.PRECISE
        ) {
            moveTo(OnboardingStep.VOICE_TEST)
        }
    }

    fun onBack() {
        val step = mutableUiState.value.step
        // Relies on the declaration order of OnboardingStep matching the forward flow, e.g.
        // MAP_DATA goes back to the entry just before it; stepping back onto VOICE_TEST calls
        // loadVoiceCatalog again, which returns early once loaded.
        if (step != OnboardingStep.LANGUAGE) moveTo(OnboardingStep.entries[step.ordinal - 1])
    }

    /**
     * Ignores taps while a request is pending; a permanently denied permission cannot be prompted
     * again, so the screen is sent to application settings instead.
     */
    fun onLocationPermissionRequest() {
        if (mutableUiState.value.isLocationRequestInFlight) return
        if (mutableUiState.value.locationPermissionStatus == LocationPermissionStatus.PERMANENTLY_DENIED) {
            eventChannel.trySend(OnboardingEvent.OpenApplicationSettings)
            return
        }
        locationPermissionRequested = true
        mutableUiState.update { it.copy(isLocationRequestInFlight = true) }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { preferences ->
                    preferences.copy(locationPermissionRequested = true)
                }
            } catch (error: IOException) {
                // The permission request continues even when persisting the flag fails.
            }
            // Sent only after the persistence attempt, whether it succeeded or not, and send
            // suspends if the buffer is full.
            eventChannel.send(OnboardingEvent.RequestLocationPermission)
        }
    }

    /**
     * Ends the in-flight period started by onLocationPermissionRequest and recomputes the status
     * with the new rationale flag.
     */
    fun onLocationPermissionResult(shouldShowRationale: Boolean) {
        shouldShowLocationRationale = shouldShowRationale
        mutableUiState.update {
            it.copy(
                locationPermissionStatus = currentLocationPermissionStatus(),
                isLocationRequestInFlight = false
            )
        }
    }

    /**
     * The rationale flag is stored even during a pending request, but the status is not recomputed
     * until the result arrives.
     */
    fun refreshLocationPermission(shouldShowRationale: Boolean) {
        shouldShowLocationRationale = shouldShowRationale
        if (mutableUiState.value.isLocationRequestInFlight) return
        mutableUiState.update {
            it.copy(locationPermissionStatus = currentLocationPermissionStatus())
        }
    }

    fun onAudioBehaviorSelected(audioBehavior: AudioBehavior) {
        // Selecting the current value does nothing, so no redundant write is made.
        if (mutableUiState.value.audioBehavior == audioBehavior) return
        mutableUiState.update { it.copy(audioBehavior = audioBehavior) }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { preferences ->
                    preferences.copy(audioBehavior = audioBehavior)
                }
            } catch (error: IOException) {
                // Keep the displayed value when persisting fails.
            }
        }
    }

    /**
     * Changing language clears the voice, because onVoiceSelected only accepts voices whose
     * language matches, and resets any previous test result.
     */
    fun onLanguageSelected(language: SpeechLanguage) {
        mutableUiState.update {
            it.copy(
                speechLanguage = language,
                languageSelected = true,
                speechVoiceId = null,
                voiceTestStatus = VoiceTestStatus.IDLE
            )
        }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { preferences ->
                    preferences.copy(
                        speechLanguage = language,
                        applicationLanguageSelected = true,
                        speechVoiceId = null
                    )
                }
            } catch (error: IOException) {
                // If persisting fails, ApplyLanguage is never sent, while the state already shows
                // the new language.
                return@launch
            }
            try {
                eventChannel.send(OnboardingEvent.ApplyLanguage(language.languageTag))
            } catch (error: IOException) {
                // A failed send leaves the application language unchanged.
            }
        }
    }

    fun onVoiceSelected(voiceId: String?) {
        val currentState = mutableUiState.value
        // Null selects the engine default and is always valid; otherwise the id must exist in the
        // loaded catalog for the current language, so with an empty catalog only null is accepted.
        val isValidSelection = voiceId == null ||
            currentState.availableVoices.any { voice ->
                voice.id == voiceId && voice.language == currentState.speechLanguage
            }
        if (!isValidSelection || currentState.speechVoiceId == voiceId) return
        mutableUiState.update {
            it.copy(
                speechVoiceId = voiceId,
                voiceTestStatus = VoiceTestStatus.IDLE
            )
        }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { preferences ->
                    preferences.copy(speechVoiceId = voiceId)
                }
            } catch (error: IOException) {
                // Keep the in-memory selection for the current onboarding session.
            }
        }
    }

    /**
     * Updates the matching field in the state, then writes the same field to preferences, keeping
     * the displayed value if the write fails.
     */
    fun onEssentialOptionChanged(option: OnboardingEssentialOption, enabled: Boolean) {
        mutableUiState.update { state ->
            when (option) {
                OnboardingEssentialOption.VOICE_ANNOUNCEMENTS ->
                    state.copy(voiceAnnouncementsEnabled = enabled)
                OnboardingEssentialOption.KEEP_DRIVING_SCREEN_ON ->
                    state.copy(keepDrivingScreenOn = enabled)
                OnboardingEssentialOption.AUTO_OPEN_DRIVING_SCREEN ->
                    state.copy(autoOpenDrivingScreen = enabled)
            }
        }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { preferences ->
                    when (option) {
                        OnboardingEssentialOption.VOICE_ANNOUNCEMENTS ->
                            preferences.copy(voiceAnnouncementsEnabled = enabled)
                        OnboardingEssentialOption.KEEP_DRIVING_SCREEN_ON ->
                            preferences.copy(keepDrivingScreenOn = enabled)
                        OnboardingEssentialOption.AUTO_OPEN_DRIVING_SCREEN ->
                            preferences.copy(autoOpenDrivingScreen = enabled)
                    }
                }
            } catch (error: IOException) {
                // Keep the displayed value when persisting fails.
            }
        }
    }

    fun onTestVoice() {
        // Prevents overlapping tests; IDLE, SUCCESS and ERROR all allow a new attempt.
        if (
            mutableUiState.value.voiceTestStatus == VoiceTestStatus.INITIALIZING ||
            mutableUiState.value.voiceTestStatus == VoiceTestStatus.SPEAKING
        ) {
            return
        }
        viewModelScope.launch {
            mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.INITIALIZING) }
            try {
                // Speech rate and style come from stored preferences, while language and voice
                // come from the state, which may hold a selection whose write is still pending.
                val preferences = userPreferencesRepository.preferences.first()
                val selectedLanguage = mutableUiState.value.speechLanguage
                speechEngine.initialize(
                    languageTag = selectedLanguage.languageTag,
                    speechRate = preferences.speechRate,
                    voiceId = mutableUiState.value.speechVoiceId
                )
                // Initialization is judged by the engine state afterwards, not by an exception;
                // any state other than READY ends the test as ERROR.
                if (speechEngine.state.value != SpeechEngineState.READY) {
                    mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.ERROR) }
                    return@launch
                }
                mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.SPEAKING) }
                val createdAt = clock.now()
                // The epoch-millisecond suffix gives each test announcement its own id; the text
                // is a sample for a 70 km/h limit 300 m ahead in the chosen style and language.
                val announcement = Announcement(
                    id = "onboarding-voice-test-${createdAt.toEpochMilli()}",
                    text = AnnouncementTextFormatter().format(
                        targetSpeedLimit = SpeedLimit(VOICE_TEST_SPEED_LIMIT_KMH),
                        distanceMeters = VOICE_TEST_DISTANCE_METERS,
                        style = preferences.speechStyle,
                        language = selectedLanguage
                    ).text,
                    createdAt = createdAt
                )
                val result = speechEngine.speak(announcement)
                mutableUiState.update {
                    it.copy(
                        voiceTestStatus = if (result == SpeechResult.Completed) {
                            VoiceTestStatus.SUCCESS
                        } else {
                            VoiceTestStatus.ERROR
                        }
                    )
                }
            } catch (error: IllegalArgumentException) {
                // Each handled failure resets the status to ERROR, which re-enables the test.
                mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.ERROR) }
            } catch (error: IllegalStateException) {
                mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.ERROR) }
            } catch (error: SecurityException) {
                mutableUiState.update { it.copy(voiceTestStatus = VoiceTestStatus.ERROR) }
            }
        }
    }

    private fun completeOnboarding() {
        // Blocks repeated completion while a write is pending; isCompleting is cleared only when
        // the write fails, so the user can retry.
        if (mutableUiState.value.isCompleting) return
        mutableUiState.update { it.copy(isCompleting = true) }
        viewModelScope.launch {
            try {
                userPreferencesRepository.update { it.copy(onboardingCompleted = true) }
                // The completion event follows the persisted flag, so the screen is never told
                // onboarding finished when the flag could not be saved.
                eventChannel.send(OnboardingEvent.Completed)
            } catch (error: IOException) {
                mutableUiState.update { it.copy(isCompleting = false) }
            }
        }
    }

    private fun moveTo(step: OnboardingStep) {
        mutableUiState.update { it.copy(step = step) }
        // Entering VOICE_TEST from any direction triggers the catalog load.
        if (step == OnboardingStep.VOICE_TEST) loadVoiceCatalog()
    }

    private fun loadVoiceCatalog() {
        // Skips the load when one already finished or is running.
        if (voiceCatalogLoaded || mutableUiState.value.isVoiceCatalogLoading) return
        mutableUiState.update { it.copy(isVoiceCatalogLoading = true) }
        viewModelScope.launch {
            try {
                val voices = speechEngine.loadAvailableVoices()
                voiceCatalogLoaded = true
                mutableUiState.update {
                    it.copy(
                        availableVoices = voices,
                        isVoiceCatalogLoading = false
                    )
                }
            } catch (error: CancellationException) {
                // Java's CancellationException extends IllegalStateException, so it must be
                // rethrown before the IllegalStateException branch, which would otherwise treat
                // scope cancellation as an unavailable catalog.
                throw error
            } catch (error: IllegalArgumentException) {
                markVoiceCatalogUnavailable()
            } catch (error: IllegalStateException) {
                markVoiceCatalogUnavailable()
            } catch (error: SecurityException) {
                markVoiceCatalogUnavailable()
            }
        }
    }

    private fun markVoiceCatalogUnavailable() {
        // Counts as loaded so no retry occurs; with an empty catalog only the default voice can be
        // selected.
        voiceCatalogLoaded = true
        mutableUiState.update {
            it.copy(
                availableVoices = emptyList(),
                isVoiceCatalogLoading = false
            )
        }
    }

    /**
     * Asks the permission manager each time, combining the system state with the two stored flags.
     */
    private fun currentLocationPermissionStatus(): LocationPermissionStatus {
        return permissionManager.getLocationPermissionStatus(
            hasRequestedBefore = locationPermissionRequested,
            shouldShowRationale = shouldShowLocationRationale
        )
    }

    /**
     * Inputs for the sample announcement spoken by onTestVoice.
     */
    companion object {
        const val VOICE_TEST_DISTANCE_METERS = 300.0
        const val VOICE_TEST_SPEED_LIMIT_KMH = 70
    }
}

/**
 * Lists installed regions for display by joining each status that has an installedVersion with its
 * catalog package by region id. The name comes from localized country names, falling back to the
 * package name, then the region id. The list is sorted case-insensitively in the display locale.
 */
internal fun installedMapSummaries(
    catalog: OfflineCatalog,
    statuses: Map<String, OfflineMapStatus>,
    displayLocale: Locale,
): List<InstalledMapSummary> {
    // If two packages share an id, associateBy keeps the last one.
    val packagesById = catalog.packages.associateBy { offlinePackage -> offlinePackage.id }

    return statuses.values
        .asSequence()
        .filter { status -> status.installedVersion != null }
        .map { status ->
            val offlinePackage = packagesById[status.regionId]
            // A region missing from the catalog gets no country codes, so its name falls back to
            // the region id and its flag to null.
            val countryCodes = offlinePackage?.iso3166_1.orEmpty()
            // Blank names are dropped and duplicates removed, and several countries are joined in
            // catalog order; for example, codes BE and LU in a French locale give "Belgique /
            // Luxembourg".
            val localizedCountryName = countryCodes
                .map { countryCode -> Locale.Builder().setRegion(countryCode).build() }
                .mapNotNull { countryLocale -> countryLocale.getDisplayCountry(displayLocale).takeIf(String::isNotBlank) }
                .distinct()
                .joinToString(" / ")
            InstalledMapSummary(
                id = status.regionId,
                name = localizedCountryName.ifBlank {
                    // Used when no country produced a readable name.
                    offlinePackage?.name ?: status.regionId
                },
                flag = countryCodes.mapNotNull(::countryFlagEmoji).joinToString(" ").ifBlank { null },
            )
        }
        .sortedBy { summary -> summary.name.lowercase(displayLocale) }
        .toList()
}
