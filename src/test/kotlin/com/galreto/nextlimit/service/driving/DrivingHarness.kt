/*
 * Builds a driving session from the real coordinator, announcement pipeline, UI aggregator, speech
 * engine and stores. Location fixes and speed-limit snapshots come from the test, and the clock
 * moves only when the test moves it. Session work runs on Dispatchers.Default while the test
 * thread idles Robolectric's main looper, so waitUntil and settle are how a test learns that work
 * has finished. A test first calls start, or lets the service start the session and then calls
 * initializeSpeech. Each step moves time one second, sets the provider's answer, emits a fix and
 * waits until the repository holds that exact snapshot.
 */
package com.galreto.nextlimit.service.driving

import android.app.Application
import android.app.Service
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusController
import com.galreto.nextlimit.core.data.audio.AndroidAudioFocusGatewayFactory
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.data.permission.AndroidPermissionManager
import com.galreto.nextlimit.core.data.preferences.DataStoreUserPreferencesRepository
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.data.speech.AndroidSpeechEngine
import com.galreto.nextlimit.core.data.speech.AndroidTextToSpeechGatewayFactory
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.domain.SpeedLimitProvider
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.RoadPosition
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitChange
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.VehicleLocation
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Location fixes the test emits one by one. */
class ScriptedLocationSource : LocationSource {
    /**
     * Replay is 0, so a fix emitted while nothing collects is dropped. The extra buffer lets
     * tryEmit return at once while collectors are up to 16 fixes behind.
     */
    override val locations = MutableSharedFlow<VehicleLocation>(extraBufferCapacity = 16)
    override val quality = MutableStateFlow(LocationQuality.GOOD)
    override val failures = MutableSharedFlow<DomainError>(extraBufferCapacity = 1)
    /**
     * Both do nothing, so fixes come only from the test's tryEmit calls.
     */
    override suspend fun start() = Unit
    override suspend fun stop() = Unit
}

/** Answers each fix with the snapshot the test set for it. */
class ScriptedSpeedLimitProvider : SpeedLimitProvider {
    override val health = MutableStateFlow(ProviderHealth.READY)
    /**
     * Read on every fix, so one snapshot answers each later fix until the test replaces it. It is
     * null until the first step.
     */
    var next: SpeedLimitSnapshot? = null
    override suspend fun onLocation(location: VehicleLocation): SpeedLimitSnapshot? = next
}

/** The session's objects wired as the Dagger component wires them, over scripted location and limits. */
class DrivingHarness(val context: Application = ApplicationProvider.getApplicationContext()) {
    /**
     * The clock reads this field each time it is asked, so assigning it moves time for every
     * object built with clock. step adds one second, and a test may jump further.
     */
    var now: Instant = Instant.parse("2026-05-01T08:00:00Z")
    val clock = Clock { now }
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Dispatchers.Default keeps
     * session work off the test thread, which must stay free to idle the main looper.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val locationSource = ScriptedLocationSource()
    val provider = ScriptedSpeedLimitProvider()
    val repository = DefaultDriveSessionRepository()
    val terminalStore = DrivingSessionTerminalStore(clock)
    val dispatchers = DefaultDispatcherProvider()
    /**
     * Each call makes a new file with a random name, so the runtime store and the preferences
     * repository start empty and never share a file.
     */
    private fun dataStore() = PreferenceDataStoreFactory.create(produceFile = {
        File(context.filesDir, "${UUID.randomUUID()}.preferences_pb")
    })
    val runtimeStore = DataStoreDrivingSessionRuntimeStore(dataStore())
    /**
     * The audio coordinator, the pipeline and the aggregator's inputs all share this engine.
     */
    val speechEngine = AndroidSpeechEngine(AndroidTextToSpeechGatewayFactory(context), dispatchers)
    val pipeline = DrivingAnnouncementPipeline(
        DrivingRuntimeModule.provideSpeedAnnouncementEngine(),
        DrivingRuntimeModule.provideCurrentSpeedLimitAnnouncementEngine(),
        DrivingRuntimeModule.provideOverspeedAnnouncementEngine(),
        DrivingRuntimeModule.provideSafetyZoneAnnouncementEngine(),
        DrivingRuntimeModule.provideReleaseAnnouncementEngine(),
        AudioAnnouncementCoordinator(AndroidAudioFocusController(AndroidAudioFocusGatewayFactory(context)), speechEngine),
        speechEngine,
        DataStoreUserPreferencesRepository(dataStore()),
        runtimeStore,
        repository,
        terminalStore,
        clock,
        scope,
    )
    val aggregator = DrivingSessionUiStateAggregator(
        DrivingSessionUiInputs(repository, locationSource, provider, speechEngine, runtimeStore, terminalStore),
        clock,
        scope,
    )
    /**
     * The permission manager is the real one, so the grant in init decides whether start is
     * allowed.
     */
    val coordinator = DrivingSessionCoordinator(
        repository, locationSource, provider, AndroidPermissionManager(context), runtimeStore, pipeline,
        terminalStore, aggregator, clock, scope,
    )
    /**
     * Only the most recently created TextToSpeech instance counts. Before any exists the list is
     * empty.
     */
    val spoken: List<String> get() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()

    /**
     * Granting the permission on the application's shadow lets AndroidPermissionManager see
     * precise location. French is made available because the tests expect French texts.
     */
    init {
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
    }

    /** Starts the session off the main thread and answers the speech engine's initialization. */
    fun start() {
        // start is launched in the background so this thread can run initializeSpeech while start
        // is still in flight. initializeSpeech waits for a TextToSpeech instance to appear.
        val started = scope.async { coordinator.start() }
        initializeSpeech()
        waitUntil { started.isCompleted }
        // Gives work posted after start returned time to reach the main looper and run.
        settle()
    }

    /** Runs [block] off the main thread, which keeps serving the looper meanwhile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        val result = scope.async { block() }
        waitUntil { result.isCompleted }
        // getCompleted rethrows the block's exception, so a failing block fails the test here.
        return result.getCompleted()
    }

    fun initializeSpeech() {
        waitUntil { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        // Only the newest instance gets its stored init listener called with SUCCESS.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /** One second of driving: the fix and its snapshot, then time for any speech to finish. */
    fun step(kmh: Int, current: Int, next: Int? = null, distanceMeters: Double = 0.0) {
        // Time moves first, so the fix and the snapshot's observedAt both carry the new instant.
        now = now.plusSeconds(1)
        val snapshot = snapshot(current, next, distanceMeters)
        // Set before the fix is emitted, so the provider answers this fix with this snapshot.
        provider.next = snapshot
        // kmh / 3.6 turns km/h into m/s: 90 gives 25.0.
        locationSource.locations.tryEmit(
            VehicleLocation(48.0, 2.0, kmh / 3.6, 5.0, null, now, LocationQuality.GOOD),
        )
        // === waits for this very object, not an equal one, so an earlier snapshot still in the
        // repository cannot end the wait.
        waitUntil { repository.latestSnapshot.value === snapshot }
        settle()
    }

    /**
     * With next null there is no upcoming change. Otherwise the change lies distanceMeters ahead
     * on segment-2 while the car is on segment-1, everything at FULL confidence.
     */
    fun snapshot(current: Int, next: Int?, distanceMeters: Double) = SpeedLimitSnapshot(
        currentSpeedLimit = SpeedLimit(current),
        currentSpeedLimitConfidence = ProviderConfidence.FULL,
        nextChange = next?.let {
            SpeedLimitChange(SpeedLimit(it), distanceMeters, ProviderConfidence.FULL, RoadPosition("segment-2"))
        },
        roadPosition = RoadPosition("segment-1", "Route de Test"),
        confidence = ProviderConfidence.FULL,
        providerHealth = ProviderHealth.READY,
        observedAt = now,
    )

    /**
     * Runs a fixed 40 rounds and checks nothing. Each round idles the main looper and sleeps 2 ms,
     * so about 80 ms or more pass for trailing work such as speech.
     */
    fun settle() = repeat(SETTLE_ROUNDS) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
    }

    fun waitUntil(condition: () -> Boolean) {
        // A condition already true returns at once. After 10 s without it, fail throws an
        // AssertionError.
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (!condition()) {
            if (System.nanoTime() > deadline) fail("condition not reached")
            // Idling runs main-thread work the condition may depend on, and the sleep leaves time
            // to background coroutines.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    private companion object {
        const val SETTLE_ROUNDS = 40
    }
}

/** Stands in for the Hilt application so the service is injected through its generated path. */
class DrivingTestApplication : Application(), GeneratedComponentManager<Any> {
    /**
     * Must be set before Robolectric creates DrivingForegroundService, because injection reads it.
     * DrivingSessionTest sets it while building its harness.
     */
    lateinit var harness: DrivingHarness
    /**
     * Built on first injection, then shared by every service instance.
     */
    private val notifications by lazy { DrivingNotificationManager(this) }

    /**
     * Hilt's service injection finds its component builder through this entry point. The builder
     * ignores the service it is given and always builds a TestServiceComponent.
     */
    override fun generatedComponent(): Any = object : GeneratedComponent, ServiceComponentManager.ServiceComponentBuilderEntryPoint {
        override fun serviceComponentBuilder() = object : ServiceComponentBuilder {
            override fun service(service: Service) = this
            override fun build(): ServiceComponent = TestServiceComponent()
        }
    }

    private inner class TestServiceComponent : ServiceComponent, DrivingForegroundService_GeneratedInjector {
        /**
         * Gives the service the harness's own objects, so the test drives and observes the same
         * session the service runs.
         */
        override fun injectDrivingForegroundService(drivingForegroundService: DrivingForegroundService) {
            DrivingForegroundService_MembersInjector.injectCoordinator(drivingForegroundService, harness.coordinator)
            DrivingForegroundService_MembersInjector.injectNotificationManager(drivingForegroundService, notifications)
            DrivingForegroundService_MembersInjector.injectRepository(drivingForegroundService, harness.repository)
            DrivingForegroundService_MembersInjector.injectDispatcherProvider(drivingForegroundService, harness.dispatchers)
            DrivingForegroundService_MembersInjector.injectTerminalStore(drivingForegroundService, harness.terminalStore)
        }
    }
}
