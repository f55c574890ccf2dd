/*
 * Drives shared UI pieces in a Compose test rule: the theme provider, the message host, the undo
 * banner, the overflow menu and the tab bar. Each test sets content, acts through semantics nodes
 * by text or content description, and reads results from captured locals. ThemeSync and AppTheme
 * hold state that outlives a test, so the theme test resets it before and after.
 */
package app.ui

import android.app.Application
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// KeelMoneyApp is not in the build yet, so these run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KitTest {
    @get:Rule val rule = createComposeRule()

    @Test fun theThemeProviderAppliesTheSavedTheme() {
        // ThemeSync is shared across tests, so both fields are cleared before the saved theme is
        // written. That makes the provider load again from the preferences.
        ThemeSync.loaded = false
        ThemeSync.store = null
        // commit() rather than apply() writes synchronously, so the JSON is in place before
        // setContent composes.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme", 0).edit()
            .putString("json", """{"dark": false, "primary": "#123456"}""").commit()
        var primary = Color.Unspecified
        var background = Color.Unspecified
        rule.setContent {
            AppTheme.ProvideAppTheme {
                primary = MaterialTheme.colorScheme.primary
                background = MaterialTheme.colorScheme.background
            }
        }
        rule.runOnIdle {
            assertEquals(Color(0xFF123456), primary)
            // "dark": false selects the light palette, so the background is the light one while
            // primary comes from the saved hex.
            assertEquals(ThemeState.Light.background, background)
        }
        // Applies an empty theme JSON afterwards, because AppTheme state outlives this test.
        AppTheme.applyJson("{}")
    }

    @Test fun theMessageHostShowsAMessageAndRunsItsAction() {
        var undone = 0
        rule.setContent {
            PanelContent.RenderPanel {
                val messages = PanelContent.panelLocal.current
                // The button registers a message with an action; the host is expected to show it
                // with an "Undo" button that runs the action.
                Button(onClick = { messages.registerHandler("Rule removed") { undone++ } }) { Text("Remove") }
            }
        }
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Rule removed").assertExists()
        rule.onNodeWithText("Undo").performClick()
        // The count checks that the action ran exactly once after Undo was clicked.
        rule.runOnIdle { assertEquals(1, undone) }
    }

    @Test fun theUndoBannerRunsItsActionOnceAndHides() {
        val banner = MessageBannerState()
        var restored = 0
        rule.setContent { banner.Banner() }
        // showMessage runs inside runOnIdle, so the state change happens on the UI thread after
        // the first composition.
        rule.runOnIdle { banner.showMessage("Source deleted") { restored++ } }
        rule.onNodeWithText("Source deleted").assertExists()
        rule.onNodeWithText("Undo").performClick()
        // After Undo, the message must be gone as well as its action having run.
        rule.onNodeWithText("Source deleted").assertDoesNotExist()
        assertEquals(1, restored)
    }

    @Test fun theOverflowMenuGivesBackTheChosenItem() {
        var chosen = ""
        // The menu stays closed until its "More options" icon is clicked; the chosen label reaches
        // the callback as a string.
        rule.setContent { ComposeHelpers.OverflowMenu(listOf("Rename", "Delete"), { chosen = it }) }
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.runOnIdle { assertEquals("Delete", chosen) }
    }

    @Test fun theTabBarSelectsATab() {
        // selected is snapshot state, so the click callback recomposes the tab row with the new
        // index, and assertIsSelected sees it.
        var selected by mutableIntStateOf(0)
        rule.setContent {
            TabRowContent(listOf(TabItem("Overview", Icons.Filled.Home), TabItem("People", Icons.Filled.Person)), selected) { selected = it }
        }
        rule.onNodeWithText("People").performClick()
        rule.onNodeWithText("People").assertIsSelected()
        assertEquals(1, selected)
    }
}
