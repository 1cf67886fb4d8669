/*
 * Supplies in-memory implementations of the speech, audio focus, preferences and offline map
 * interfaces for screen tests, plus a road built from the built-in GPS replay trip. The speech
 * engine is ready at once and keeps every text it speaks. Focus requests are always granted, and
 * preference updates apply the transform to the value held in memory. BuiltInTripRoad writes its
 * two segments into the on-device segment store while it is being constructed, before the provider
 * is built. So the provider and the replay source it exposes read that road from the first
 * location on.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.AudioFocusState
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.UserPreferences
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.data.location.AndroidLocationSource
import com.galreto.nextlimit.core.data.location.AndroidTraceDocumentReader
import com.galreto.nextlimit.core.data.location.BuiltInGpsReplayScenario
import com.galreto.nextlimit.core.data.location.FakeLocationEvent
import com.galreto.nextlimit.core.data.location.ReplayableLocationSource
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator
import com.galreto.nextlimit.provider.osm.debug.AndroidOsmDebugLogger
import com.galreto.nextlimit.provider.osm.eta.TravelTimeEstimator
import com.galreto.nextlimit.provider.osm.geometry.haversineMeters
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer
import com.galreto.nextlimit.provider.osm.matching.StatefulMapMatcher
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import com.galreto.nextlimit.provider.osm.rules.CountrySpeedRulesRegistry
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow

/** Text-to-speech stand-in: ready at once, records what it speaks. */
class RecordingSpeechEngine : SpeechEngine {
    /**
     * Texts in call order. Nothing clears the list, so it grows across a whole test.
     */
    val spoken = mutableListOf<String>()
    /**
     * Starts READY and nothing here changes it, so readiness never depends on initialize being
     * called.
     */
    override val state = MutableStateFlow(SpeechEngineState.READY)
    /**
     * Language, rate and voice are all ignored.
     */
    override suspend fun initialize(languageTag: String, speechRate: Double, voiceId: String?) = Unit
    /**
     * Every announcement counts as completed, and none is interrupted or fails.
     */
    override suspend fun speak(announcement: Announcement): SpeechResult {
        spoken += announcement.text
        return SpeechResult.Completed
    }
    override suspend fun stop() = Unit
    /**
     * No voices are offered, so any voice list built from this engine is empty.
     */
    override suspend fun loadAvailableVoices(): List<SpeechVoice> = emptyList()
}

/**
 * Grants focus on every request, whatever the behavior.
 */
class GrantingAudioFocus : AudioFocusController {
    /**
     * Stays NONE even after a grant, because requestFocus never updates it.
     */
    override val focusState = MutableStateFlow(AudioFocusState.NONE)
    override suspend fun requestFocus(behavior: AudioBehavior) = AudioFocusResult.GRANTED
    override suspend fun abandonFocus() = Unit
}

/**
 * Holds the preferences in a state flow seeded with initial, and nothing is persisted.
 */
class InMemoryPreferences(initial: UserPreferences = UserPreferences()) : UserPreferencesRepository {
    override val preferences = MutableStateFlow(initial)
    /**
     * Applies the transform to the current value and publishes the result, so collectors of
     * preferences see each update. If transform throws, the assignment never happens and the value
     * is unchanged.
     */
    override suspend fun update(transform: (UserPreferences) -> UserPreferences) {
        preferences.value = transform(preferences.value)
    }
}

/** The built-in trip's road as two segments of one way, 80 then 50, a provider over it, and the replay source. */
class BuiltInTripRoad(dispatcher: CoroutineDispatcher, clock: Clock = Clock { Instant.EPOCH }) {
    // The application context is shared by the segment store and both location readers.
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val dispatchers = TestDispatchers(dispatcher)
    // Only the Position events of the built-in scenario supply road geometry, and other event
    // kinds are dropped.
    val points = BuiltInGpsReplayScenario.events.filterIsInstance<FakeLocationEvent.Position>().map { it.location }
    private val store = AndroidRoadSegmentStore(context).apply {
        val geometry = points.map { GeoPoint(it.latitude, it.longitude) }
        // Split index. With 11 points, half is 5, so segment a covers points 0..5 and b covers
        // points 5..10, and they share point 5, where 80 becomes 50.
        val half = geometry.size / 2
        // Node ids are point indices. The length is the sum of haversine distances between
        // consecutive points, and subList takes to + 1 because its end index is exclusive.
        fun segment(id: String, from: Int, to: Int, maxspeed: String) = RoadSegment(
            segmentId = id, wayId = 1, fromNodeId = from.toLong(), toNodeId = to.toLong(), direction = OsmWayDirection.FORWARD,
            lengthMeters = geometry.subList(from, to + 1).zipWithNext { a, b -> haversineMeters(a, b) }.sum(), name = "Route test",
            reference = null, geometry = geometry.subList(from, to + 1), highway = "primary", countryCode = "FR",
            tags = mapOf("maxspeed" to maxspeed),
        )
        // Replaces whatever the store held, so every instance starts from exactly these two
        // segments. This runs during construction, before provider is built.
        replaceAll(sequenceOf(segment("a", 0, half, "80"), segment("b", half, geometry.lastIndex, "50")))
    }
    // Limits come from the maxspeed tags, with no dynamic road data, judged at the given clock.
    private val resolver = SpeedLimitResolver(CountrySpeedRulesRegistry(), EmptyDynamicRoadDataSource, clock)
    // The service, its matcher and its horizon analyzer all read the same store, so they see only
    // the two segments above.
    val provider = OfflineDrivingAssistService(
        store, StatefulMapMatcher(store),
        HorizonAnalyzer(store, resolver, DrivingConfidenceCalculator(), DrivingAssistConfiguration(), EmptyDynamicRoadDataSource, clock),
        TravelTimeEstimator(), DecelerationAdvisor(), DrivingAssistConfiguration(), dispatchers, AndroidOsmDebugLogger(), EmptyDynamicRoadDataSource,
    )
    // Uses the same clock and dispatchers as the provider, so one test dispatcher drives both.
    val replay = ReplayableLocationSource(
        AndroidLocationSource(context, clock, dispatchers), AndroidTraceDocumentReader(context, dispatchers), clock, dispatchers,
    )
}

/** Offline map manager stand-in with one installed region and the catalog given (none by default). */
class InstalledMapManager(regionId: String, catalog: OfflineCatalog = OfflineCatalog(emptyList())) : OfflineMapManager {
    /**
     * Holds the catalog as given, and refreshCatalog never changes it.
     */
    override val catalog = MutableStateFlow(catalog)
    /**
     * Reports regionId as installed from the start, and no other region has a status.
     */
    override val statuses = MutableStateFlow(mapOf(regionId to OfflineMapStatus(regionId, installedVersion = "2026.06")))
    /**
     * Every map action returns at once and changes neither the catalog nor the statuses.
     */
    override suspend fun refreshCatalog() = Unit
    override suspend fun download(regionId: String) = Unit
    override suspend fun pause(regionId: String) = Unit
    override suspend fun resume(regionId: String) = Unit
    override suspend fun cancel(regionId: String) = Unit
    override suspend fun delete(regionId: String) = Unit
}
