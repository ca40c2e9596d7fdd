/*
 * Checks that GameAudioManager plays effects through ToneGenerator only while sound effects are
 * on. The test also checks that its setters save both flags through GameRepository. Tones are
 * counted with Robolectric's ShadowToneGenerator, relative to the count before the first effect.
 */
package com.bridanor.app.game

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.repository.GameRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator

// The game needs no application class of its own
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameAudioManagerTest {
    @Test
    fun effectsFollowTheSavedSfxAndMusicSettings() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // The game's preferences are cleared so the manager starts from the default settings,
        // where effects play.
        context.getSharedPreferences("cosmic_runner_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        val audio = GameAudioManager(GameRepository(context))
        val before = ShadowToneGenerator.getPlayedTones().size
        audio.playCoin()
        assertEquals(before + 1, ShadowToneGenerator.getPlayedTones().size)

        audio.setSfxEnabled(false)
        audio.setMusicEnabled(false)
        audio.playCrash()
        // With effects off, the crash adds no tone.
        assertEquals(before + 1, ShadowToneGenerator.getPlayedTones().size)
        val saved = GameRepository(context).settings.value
        assertFalse(saved.sfxEnabled)
        assertFalse(saved.musicEnabled)
        // A fresh repository and manager read the saved flags back, so the settings outlive the
        // objects that wrote them.
        assertFalse(GameAudioManager(GameRepository(context)).isMusicEnabled())
    }
}
