/*
 * Calls the view model's toggle whenever the player reports a playing state that differs from the
 * expected State it was given.
 */
package com.bridanor.app

import androidx.compose.runtime.State
import androidx.media3.common.Player
import com.bridanor.app.viewmodel.RadioViewModel

class PlayingStateListener internal constructor(
    private val viewModel: RadioViewModel,
    private val isPlaying: State<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(playerIsPlaying: Boolean) {
        if (playerIsPlaying != isPlaying.value) {
            viewModel.togglePlayPause()
        }
    }
}
