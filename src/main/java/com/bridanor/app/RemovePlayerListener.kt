/*
 * Detaches the listener from the shared player when the Compose effect that added it is disposed.
 */
package com.bridanor.app

import androidx.compose.runtime.DisposableEffectResult

class RemovePlayerListener(
    private val listener: PlayingStateListener
) : DisposableEffectResult {
    override fun dispose() {
        AgonApplication.exoPlayer.removeListener(listener)
    }
}
