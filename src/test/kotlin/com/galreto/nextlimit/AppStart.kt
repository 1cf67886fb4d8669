/*
 * Drives the whole app under Robolectric from steps given on the command line, then dumps the
 * screen text, the spoken text, the notifications and a screenshot. Robolectric only records
 * service starts, scheduled jobs and text-to-speech engines, so device() stands in for the system
 * after each step and on every tick of pass. A stub HTTP server is started once for the class, and
 * its URL becomes both the road-data and the offline-data endpoint before the app reads them.
 */
package com.galreto.nextlimit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.CarText
import androidx.car.app.model.PaneTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.impl.background.systemjob.SystemJobService
import com.galreto.nextlimit.auto.NextLimitCarAppService
import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint
import com.galreto.nextlimit.service.driving.DrivingForegroundService
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Path
import java.time.Duration
import java.util.Locale
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Starts the app (NextLimitApplication and MainActivity under Robolectric) against the stub
 * road-data server, goes through the items of -Dpress (comma-separated, in order: a button to
 * press, "wait:MS" to let the app run that long, "until:TEXT" to wait until TEXT is on screen,
 * "notification:LABEL" to tap that action of the app's notification, "car" to show the car screen,
 * "car:LABEL" to press that car action), prints the text of every window it reaches, what was
 * spoken and the notifications, and writes the screen as a PNG (-Dpng, default
 * target/app-screen.png). The phone is on a working Wi-Fi. While it waits it plays the device's
 * part: it runs the started services, destroys those that stopped themselves, runs the scheduled
 * jobs, readies text-to-speech and answers a document request with the file of -Ddocument.
 * Run: mvn -B test -Dtest=AppStart -Dpress="Start,Settings"
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppStart {
    /**
     * An empty rule: the activity is launched by ActivityScenario, and the rule only finds the
     * composition.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: Activity
    /**
     * Every text-to-speech instance seen so far, so each is initialised once and all their spoken
     * text can be printed.
     */
    private val engines = mutableListOf<TextToSpeech>()
    /**
     * Null until the first start intent arrives, and null again once the service stops itself.
     */
    private var drivingService: ServiceController<DrivingForegroundService>? = null
    private val jobService by lazy { Robolectric.buildService(SystemJobService::class.java).create().get() }
    /**
     * The JobParameters constructor is not public, so it is picked by its thirteen parameters,
     * which device() fills by position; if no constructor has that count, single() throws.
     */
    private val jobParameters = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
    private var carContext: TestCarContext? = null

    @Test
    fun start() {
        // Fine location is granted alongside coarse so a precise-location check can pass, and
        // notification permission so the driving notification is posted rather than skipped.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        // Registers these locales with the shadow engine, so it reports them as available when the
        // app asks.
        listOf(Locale.US, Locale.ENGLISH, Locale.FRANCE, Locale.FRENCH).forEach(ShadowTextToSpeech::addLanguageAvailability)
        wifi()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        // The start destination is known once the stored preferences are read.
        rule.waitUntil(10_000) { rule.screenText().isNotEmpty() }
        // Items are split on commas and trimmed, and empty ones are dropped, so without -Dpress
        // only the final dump happens.
        System.getProperty("press").orEmpty().split(',').map(String::trim).filter(String::isNotEmpty).forEach { item ->
            when {
                item.startsWith("wait:") -> pass(item.removePrefix("wait:").toLong())
                // Waits at most UNTIL_MILLIS, checking after each 100 ms step; a miss is printed
                // and the run goes on.
                item.startsWith("until:") -> if (!pass(UNTIL_MILLIS) { rule.screenText().any { item.removePrefix("until:") in it } }) {
                    println("---- not seen: ${item.removePrefix("until:")}")
                }
                else -> runCatching {
                    when {
                        item.startsWith("notification:") -> tapNotification(item.removePrefix("notification:"))
                        item == "car" || item.startsWith("car:") -> car(item.removePrefix("car").removePrefix(":"))
                        else -> rule.press(item, ::device)
                    }
                }.onFailure { println("---- not pressed: $item: $it") }
            }
        }
        // One last round of device work, so the effects of the final step appear in the dump.
        device()
        rule.waitForIdle()
        println("---- screen ----")
        println(rule.screenText().joinToString("\n"))
        println("---- spoken ----")
        engines.flatMap { shadowOf(it).spokenTextList }.forEach(::println)
        println("---- notifications ----")
        shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications.forEach {
            println("${it.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)} | ${it.actions?.joinToString { action -> action.title }}")
        }
        val png = File(System.getProperty("png", "target/app-screen.png"))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Drawn from the activity's decor view, so dialogs in their own windows are missing
            // from the PNG although screenText lists them.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("---- written: ${png.absolutePath}")
    }

    /** Lets the app run for [millis], the main looper's clock moving with it, or until [done]; true once done. */
    private fun pass(millis: Long, done: () -> Boolean = { false }): Boolean {
        // Whole steps only: 250 ms gives two 100 ms steps, and anything under 100 ms gives none,
        // so done is never checked.
        repeat((millis / STEP_MILLIS).toInt()) {
            // The looper clock moves forward to fire delayed messages, and the real sleep lets
            // work on other threads advance too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
            Thread.sleep(STEP_MILLIS)
            device()
            if (done()) return true
        }
        return false
    }

    /** The phone is on a working Wi-Fi: unmetered, validated, with internet; the app's callbacks hear of it. */
    private fun wifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
        ).forEach(shadowOf(capabilities)::addCapability)
        // Robolectric's existing active network is reused; only its capabilities are replaced.
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        // Callbacks already registered are invoked by hand with the new capabilities.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /** Taps the action titled [label] of the app's notification: its PendingIntent is sent. */
    private fun tapNotification(label: String) {
        shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
            .flatMap { it.actions.orEmpty().toList() }
            .first { it.title == label }
            .actionIntent.send()
        device()
    }

    /**
     * The car's head unit: the first time it creates the app's car service as Android would and
     * starts its session; it presses the action titled [label] if one is given, then prints the
     * top screen's template.
     */
    private fun car(label: String) {
        // The car context and session are created once and reused by later car steps.
        val context = carContext ?: TestCarContext.createCarContext(app).also { context ->
            carContext = context
            val service = Robolectric.setupService(NextLimitCarAppService::class.java)
            // Driving the session to STARTED makes it push its first screen.
            SessionController(service.onCreateSession(), context, Intent()).moveToState(Lifecycle.State.STARTED)
        }
        // Assumes the top screen shows a PaneTemplate; any other template makes the cast throw.
        fun template() = context.getCarService(TestScreenManager::class.java).top.onGetTemplate() as PaneTemplate
        if (label.isNotEmpty()) {
            // The callback's methods have default bodies, so an empty object is enough.
            template().pane.actions.first { it.title.text() == label }.onClickDelegate!!.sendClick(object : OnDoneCallback {})
            pass(CAR_PRESS_MILLIS)
        }
        val template = template()
        println("---- car: ${template.header?.title.text()}")
        template.pane.rows.forEach { row -> println("${row.title.text()} | ${row.texts.joinToString { it.text() }}") }
        println("actions: ${template.pane.actions.joinToString { it.title.text() }}")
    }

    /**
     * A null CarText prints as "null", because toString is called on the nullable result.
     */
    private fun CarText?.text() = this?.toCharSequence().toString()

    /** What a phone does for the app and Robolectric does not. */
    private fun device() {
        // Runs posted main-thread work first, so the checks below see its effects.
        shadowOf(Looper.getMainLooper()).idle()
        // A service that stopped itself is destroyed, its foreground notification going with it.
        drivingService?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let {
            it.destroy()
            drivingService = null
        }
        // Started services are only recorded: the driving service is run as Android would.
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val service = drivingService ?: Robolectric.buildService(DrivingForegroundService::class.java, intent).create()
            drivingService = service
            service.withIntent(intent).startCommand(0, 1)
        }
        // The text-to-speech engine never calls back: each new instance is told that it is ready.
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.takeIf { tts -> engines.none { it === tts } }?.let { tts ->
            engines += tts
            // Tracked by identity, so each engine gets exactly one onInit.
            shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        // The job scheduler only records WorkManager's jobs: each pending one runs, a network being up.
        val network = app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork
        // Every pending job is started on each call; the parameters carry the job's id, its extras
        // and the active network, with the other slots empty or false.
        app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.forEach { job ->
            jobService.onStartJob(
                jobParameters.newInstance(Binder(), null, job.id, job.extras, Bundle(), null, 0, false, false, false, null, null, network)
                    as JobParameters,
            )
        }
        // The system's document picker answers with the file of -Ddocument.
        val document = System.getProperty("document") ?: return
        // Reading nextStartedActivityForResult consumes the request, so each one is answered only
        // once.
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(document))))
        }
    }

    companion object {
        private const val STEP_MILLIS = 100L
        /**
         * Upper bound for an until step: two minutes.
         */
        private const val UNTIL_MILLIS = 120_000L
        private const val CAR_PRESS_MILLIS = 1_000L
        private var server: HttpServer? = null

        /** The stub serves the road and offline data; both endpoints point at it before the app starts. */
        @BeforeClass
        @JvmStatic
        fun startStubServer() {
            val dataDir = Path.of(System.getProperty("stub.data", "target/stub-data")).also { it.resolve("offline").toFile().mkdirs() }
            // The class is loaded by name from the test classpath; port 0 lets the system pick a
            // free port, which is then read back from the server's address.
            val stub = Class.forName("RoadDataStubServer").getMethod("start", Int::class.javaPrimitiveType, Path::class.java)
                .invoke(null, 0, dataDir) as HttpServer
            server = stub
            val url = "http://127.0.0.1:${stub.address.port}"
            System.setProperty(RoadDataEndpoint.BASE_URL_PROPERTY, url)
            System.setProperty(OfflineDataEndpoint.BASE_URL_PROPERTY, url)
        }

        @AfterClass
        @JvmStatic
        fun stopStubServer() {
            // A delay of 0 stops the server at once.
            server?.stop(0)
        }
    }
}

/** Clicks the first clickable node whose text is [label] (or, failing that, contains it), [whileWaiting] run as it waits. */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeTestRule.press(label: String, whileWaiting: () -> Unit = {}) {
    // An exact match is preferred; the substring match is the fallback, so "Start" can hit "Start
    // driving" when no node reads exactly "Start".
    val exact = hasText(label) and hasClickAction()
    val partial = hasText(label, substring = true) and hasClickAction()
    fun found() = onAllNodes(exact).fetchSemanticsNodes().isNotEmpty() || onAllNodes(partial).fetchSemanticsNodes().isNotEmpty()
    // The timeout is swallowed, so a label that never appears falls through to the scroll attempt.
    runCatching { waitUntil(5_000) { whileWaiting(); found() } }
    // Rows of a lazy list further down are only composed once scrolled to.
    if (!found()) onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label, substring = true))
    // Exact matches win over partial ones, and only the first node found is clicked.
    val nodes = onAllNodes(exact).takeIf { it.fetchSemanticsNodes().isNotEmpty() } ?: onAllNodes(partial)
    // Captured before the click, so the wait below can tell that the screen changed.
    val before = screenText()
    nodes[0].performScrollToIfScrollable().performClick()
    // Some presses finish off the main thread (saving, then navigating): wait for the screen to change.
    runCatching { waitUntil(3_000) { whileWaiting(); screenText() != before } }
}

/**
 * Scrolling fails when the node has no scrollable parent; that failure is ignored, and the node is
 * returned either way.
 */
private fun androidx.compose.ui.test.SemanticsNodeInteraction.performScrollToIfScrollable() =
    apply { runCatching { performScrollTo() } }

/** The texts of every window (the screen and its dialogs), top to bottom, one per line. */
internal fun ComposeTestRule.screenText(): List<String> {
    val texts = mutableListOf<String>()
    fun visit(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::visit)
    }
    // Every root, one per window, is read in the unmerged tree, so each node's own text is taken
    // once rather than merged into its parent's.
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::visit)
    return texts
}
