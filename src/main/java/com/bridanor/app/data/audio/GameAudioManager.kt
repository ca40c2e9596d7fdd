/*
 * Plays short platform tones as game sound effects and stores the music and effect switches in the
 * repository's settings. Every play call goes through playTone, which reads the current settings
 * and returns silently when effects are off. Otherwise it reuses one ToneGenerator built at the
 * current effect volume, and rebuilds it only when the volume changes or the last creation failed.
 */
package com.bridanor.app.data.audio

import android.media.AudioManager
import android.media.ToneGenerator
import com.bridanor.app.data.repository.GameRepository

/**
 * Efek suara game dari nada platform (ToneGenerator), tanpa file aset.
 * Musik/SFX aktif atau tidak, dan volumenya, disimpan di UserSettings milik GameRepository.
 */
class GameAudioManager(private val repository: GameRepository) {
    private var toneGenerator: ToneGenerator? = null
    /**
     * toneVolume starts at -1, which no clamped volume can equal, so the first play always builds
     * a generator.
     */
    private var toneVolume = -1

    fun isMusicEnabled(): Boolean = repository.settings.value.musicEnabled

    /**
     * Both setters copy the whole current settings and change one field, keeping the others as
     * they are.
     */
    fun setMusicEnabled(enabled: Boolean) {
        repository.updateSettings(repository.settings.value.copy(musicEnabled = enabled))
    }

    fun isSfxEnabled(): Boolean = repository.settings.value.sfxEnabled

    fun setSfxEnabled(enabled: Boolean) {
        repository.updateSettings(repository.settings.value.copy(sfxEnabled = enabled))
    }

    fun playClick() = playTone(ToneGenerator.TONE_PROP_BEEP, 40)
    fun playCoin() = playTone(ToneGenerator.TONE_PROP_BEEP2, 60)
    fun playJump() = playTone(ToneGenerator.TONE_DTMF_9, 90)
    fun playSlide() = playTone(ToneGenerator.TONE_DTMF_1, 70)
    fun playCrash() = playTone(ToneGenerator.TONE_SUP_ERROR, 350)
    fun playPowerup() = playTone(ToneGenerator.TONE_CDMA_CONFIRM, 250)
    fun playSpeedBoost() = playTone(ToneGenerator.TONE_CDMA_HIGH_L, 300)
    fun playShieldBreak() = playTone(ToneGenerator.TONE_PROP_NACK, 200)
    fun playReward() = playTone(ToneGenerator.TONE_PROP_ACK, 300)
    fun playMissionClaim() = playTone(ToneGenerator.TONE_CDMA_PIP, 200)

    private fun playTone(toneType: Int, durationMs: Int) {
        val settings = repository.settings.value
        if (!settings.sfxEnabled) return
        // Volume maps sfxVolume onto 0..MAX_VOLUME. For example, 0.5 gives 50, while 1.3 gives
        // 130, which is clamped to 100.
        val volume = (settings.sfxVolume * ToneGenerator.MAX_VOLUME).toInt().coerceIn(0, ToneGenerator.MAX_VOLUME)
        // A ToneGenerator's volume is fixed when it is built, so a new volume means releasing the
        // old generator and building another.
        if (toneGenerator == null || volume != toneVolume) {
            toneGenerator?.release()
            // ToneGenerator can fail when the device has no free audio track: the game then runs silent
            toneGenerator = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, volume) }.getOrNull()
            toneVolume = volume
        }
        // If creation failed, this call does nothing and the next call tries again.
        toneGenerator?.startTone(toneType, durationMs)
    }
}
