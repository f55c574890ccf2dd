package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

// The steps of the Markets screen tests: a text waited for, seen (scrolled to) or tapped (the last
// node of that name, so a dialog's button before the screen's).

fun ComposeTestRule.waitFor(text: String) = waitUntil(30_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.seen(text: String) {
    waitFor(text)
    runCatching { onAllNodesWithText(text, substring = true).onFirst().performScrollTo() }
}

fun ComposeTestRule.tap(text: String) {
    waitFor(text)
    val node = onAllNodesWithText(text).onLast()
    runCatching { node.performScrollTo() }
    node.performClick()
}
