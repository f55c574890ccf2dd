/*
 * Builds one muted caption for a metric key by joining three pieces. The first is the glossary
 * entry's "what" text, the second is the first run's "meaning" for that key on a new line, and the
 * third is one line for each small, in-between and big range the entry holds. Each missing piece
 * adds nothing, so a key with neither a glossary entry nor a meaning gives an empty caption.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.ui.Spacing
import app.ui.AppTheme as Tokens
import app.ui.*

/** Explanation shown under a metric line: what it is, what this run's value means, and its ranges. */
internal class MetricExplanationContent(private val result: BtResult, private val key: String) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val kDoc = result.glossary?.get(key) as? JsonObject
        val krow = result.read.getOrNull(0)
        // Only the first run in result.read supplies the meaning, even when several runs are
        // compared.
        val kr = krow?.get(key) as? JsonObject
        val title = ((kDoc?.get("what") as? JsonPrimitive)?.content ?: "")
        val meaning = kr?.get("meaning")?.let { "\n" + (it as JsonPrimitive).content } ?: ""
        var ranges = ""
        if (kDoc != null) {
            val small = (kDoc.get("small") as? JsonPrimitive)?.content
            val mid = (kDoc.get("inBetween") as? JsonPrimitive)?.content
            val big = (kDoc.get("big") as? JsonPrimitive)?.content
            // Each range line is added only when its field is present in the glossary entry.
            ranges = (small?.let { "\nSmall: ${it}" } ?: "") + (mid?.let { "\nIn between: ${it}" } ?: "") + (big?.let { "\nBig: ${it}" } ?: "")
        }
        // For a glossary entry with only "what" and "big" and no meaning, the text is the what
        // line followed by a single "Big: " line.
        val tip = title + meaning + ranges
        Text(
            text = tip,
            modifier = Modifier.padding(
                start = Spacing.inset,
                bottom = Spacing.compact
            ),
            color = Tokens.current().muted,
            style = Tokens.current().type.caption
        )
    }
}
