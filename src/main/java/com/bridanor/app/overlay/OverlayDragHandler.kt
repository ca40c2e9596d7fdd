/*
 * Moves the overlay window while the user drags. Each drag delta is consumed and added both to the
 * dragX/dragY states and to the window's LayoutParams, which are then pushed to WindowManager.
 */
package com.bridanor.app.overlay

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ComposeView
import kotlin.math.roundToInt

/** Drags the overlay window by updating its WindowManager LayoutParams live. */
internal class OverlayDragHandler(
    private val service: GameTurboService,
    private val dragX: MutableFloatState,
    private val dragY: MutableFloatState,
    private val view: ComposeView,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, amount ->
            change.consume()
            dragX.floatValue += amount.x
            dragY.floatValue += amount.y
            // When overlayLp is null, only the drag states change and the window stays where it
            // is.
            service.overlayLp?.let { lp ->
                lp.x = (lp.x + amount.x.roundToInt()).coerceAtLeast(0)
                lp.y = (lp.y + amount.y.roundToInt()).coerceAtLeast(0)
                // Errors such as the view no longer being attached are swallowed.
                runCatching { service.windowManager.updateViewLayout(view, lp) }
            }
        }
    }
}
