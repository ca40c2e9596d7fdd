/*
 * Checks the lifecycle of the game turbo foreground service under Robolectric. The static start
 * helper must record a start intent for the service class. That same intent is passed to a built
 * service so its create and start-command steps run, and the shared OverlayState flows and the
 * window manager's ComposeView list show the result. Stopping goes the same way: the stop helper
 * records an intent, and destroying the controller runs the teardown that the final checks
 * observe.
 */
package com.bridanor.app.turbo

import android.app.Application
import android.content.Context
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.overlay.GameTurboService
import com.bridanor.app.overlay.OverlayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameTurboServiceTest {
    /**
     * Application context used by the start and stop helpers and by the preference reset in setUp.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        resetTurboPrefs(app)
    }

    /**
     * Reads the views that Robolectric's shadow window manager holds for the given context and
     * keeps only ComposeView ones, so the count reflects overlay windows added and removed.
     */
    private fun overlayViews(context: Context) =
        Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filterIsInstance<ComposeView>()

    @Test
    fun startedServiceShowsItsOverlayAndStoppingClearsIt() {
        GameTurboService.start(app, "com.test.racer", "Racer Turbo", 100)
        // Robolectric only records the intent from start instead of running the service, which is
        // why the service is built by hand below.
        val started = shadowOf(app).nextStartedService
        assertEquals(GameTurboService::class.java.name, started.component?.className)

        // Passing the recorded intent to buildService lets its extras reach the start command;
        // flags are 0 and startId is 1.
        val controller = Robolectric.buildService(GameTurboService::class.java, started).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(OverlayState.running.value)
        assertEquals("Racer Turbo", OverlayState.gameLabel.value)
        assertEquals(100, OverlayState.targetFps.value)
        // Exactly one overlay shows that starting added a single window.
        assertEquals(1, overlayViews(service).size)
        // A recorded foreground notification shows the service moved to the foreground.
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // The monitor ticks every second and keeps its FPS estimate within 62..100 for a target of 100.
        awaitUntil { OverlayState.playSeconds.value >= 2 }
        assertTrue(OverlayState.fps.value in 62..100)

        // stop only records a stop intent; the checks after destroy depend on the service's own
        // teardown running.
        GameTurboService.stop(app)
        assertEquals(GameTurboService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        controller.destroy()
        assertFalse(OverlayState.running.value)
        assertTrue(overlayViews(service).isEmpty())
    }
}
