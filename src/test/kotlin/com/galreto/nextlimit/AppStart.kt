package com.galreto.nextlimit

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint
import com.galreto.nextlimit.service.driving.DrivingForegroundService
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Path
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

/**
 * Starts the app (NextLimitApplication and MainActivity under Robolectric) against the stub
 * road-data server, presses the buttons named in -Dpress (comma-separated, in order), prints the
 * text of the screen it reaches and writes it as a PNG (-Dpng, default target/app-screen.png).
 * Run: mvn -B test -Dtest=AppStart -Dpress="Start,Settings"
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The start destination is known once the stored preferences are read.
        rule.waitUntil(10_000) { rule.screenText().isNotEmpty() }
        System.getProperty("press").orEmpty().split(',').map(String::trim).filter(String::isNotEmpty)
            .forEach { rule.press(it) }
        rule.waitForIdle()
        println("---- screen ----")
        println(rule.screenText().joinToString("\n"))
        val png = File(System.getProperty("png", "target/app-screen.png"))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("---- written: ${png.absolutePath}")
    }

    companion object {
        private var server: HttpServer? = null

        /** The stub serves the road and offline data; both endpoints point at it before the app starts. */
        @BeforeClass
        @JvmStatic
        fun startStubServer() {
            val dataDir = Path.of(System.getProperty("stub.data", "target/stub-data")).also { it.resolve("offline").toFile().mkdirs() }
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
            server?.stop(0)
        }
    }
}

/** Clicks the first clickable node whose text is [label] (or, failing that, contains it). */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeTestRule.press(label: String) {
    val exact = hasText(label) and hasClickAction()
    val partial = hasText(label, substring = true) and hasClickAction()
    fun found() = onAllNodes(exact).fetchSemanticsNodes().isNotEmpty() || onAllNodes(partial).fetchSemanticsNodes().isNotEmpty()
    runCatching { waitUntil(5_000) { found() } }
    // Rows of a lazy list further down are only composed once scrolled to.
    if (!found()) onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label, substring = true))
    val nodes = onAllNodes(exact).takeIf { it.fetchSemanticsNodes().isNotEmpty() } ?: onAllNodes(partial)
    val before = screenText()
    nodes[0].performScrollToIfScrollable().performClick()
    runStartedServices()
    // Some presses finish off the main thread (saving, then navigating): wait for the screen to change.
    runCatching { waitUntil(3_000) { screenText() != before } }
}

private var drivingService: ServiceController<DrivingForegroundService>? = null

/** Robolectric only records started services: the driving service is run here as Android would. */
private fun runStartedServices() {
    val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    generateSequence { app.nextStartedService }.forEach { intent ->
        val service = drivingService ?: Robolectric.buildService(DrivingForegroundService::class.java, intent).create()
        drivingService = service
        service.withIntent(intent).startCommand(0, 1)
    }
}

private fun androidx.compose.ui.test.SemanticsNodeInteraction.performScrollToIfScrollable() =
    apply { runCatching { performScrollTo() } }

/** The texts of the screen, top to bottom, one per line. */
internal fun ComposeTestRule.screenText(): List<String> {
    val texts = mutableListOf<String>()
    fun visit(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::visit)
    }
    visit(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return texts
}
