/*
 * Builds the app-wide settings, player, game repository and game audio manager once when the
 * process starts, and exposes them as companion properties that only this class can assign.
 * Reading any of them before onCreate has run throws, because they are lateinit.
 */
package com.bridanor.app

import android.app.Application
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bridanor.app.data.SettingsManager
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.repository.GameRepository

class AgonApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        settingsManager = SettingsManager(this)
        exoPlayer = ExoPlayer.Builder(this).build()
        // The player repeats its whole queue, so one radio item loops rather than ending.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        gameRepository = GameRepository(this)
        // Built after the repository, since it takes the repository.
        gameAudioManager = GameAudioManager(gameRepository)
    }

    companion object {
        lateinit var exoPlayer: ExoPlayer
            private set
        lateinit var settingsManager: SettingsManager
            private set
        lateinit var gameRepository: GameRepository
            private set
        lateinit var gameAudioManager: GameAudioManager
            private set
    }
}
