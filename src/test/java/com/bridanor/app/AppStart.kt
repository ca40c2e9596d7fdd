package com.bridanor.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bridanor.app.data.repository.RadioRepository
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.radioapi.RadioApiStub

/**
 * The app's start command (README): runs the radio API stand-in, starts MainActivity under
 * Robolectric and prints what its screen shows, then what the radios sheet shows.
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val stub = RadioApiStub.start()
        try {
            System.setProperty(RadioRepository.BASE_URL_PROPERTY, stub.baseUrl)
            ActivityScenario.launch(MainActivity::class.java)
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("إذاعة", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            printScreen("MainActivity")
            compose.onNodeWithContentDescription("الإذاعات").performClick()
            compose.waitForIdle()
            printScreen("MainActivity, radios sheet open")
        } finally {
            stub.stop()
        }
    }

    private fun printScreen(title: String) {
        println("===== $title =====")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { print(it, 0) }
    }

    private fun print(node: SemanticsNode, depth: Int) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
        val description = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val editable = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        listOfNotNull(texts, description?.let { "[$it]" }, editable?.takeIf { it.isNotEmpty() }?.let { "<$it>" })
            .forEach { println("  ".repeat(depth) + it) }
        node.children.forEach { print(it, depth + 1) }
    }
}
