/*
 * Lays out the result body. When more than one run is compared, it first draws a header row of run
 * names aligned over the value columns. It then draws one expanded section for each entry of
 * GROUPS that has at least one metric in some run. Each section passes its present metrics, the
 * shared open state and the comparison's winners to MetricGroupContent.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonObject
import app.ui.ExpandableSection
import app.ui.AppTheme as Tokens
import app.ui.*

/** Result body: a header with the compared run names and one section per metric group that has data. */
internal class ResultMetricsContent(
    private val result: BtResult,
    private val open: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Holds the winners for each key, and is null when comparison is absent or its metrics
        // entry is not an object.
        val best = result.comparison?.get("metrics") as? JsonObject
        if (result.names.size > 1) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.weight(1.4f))
                // Colours cycle by index, so with three entries in COLORS the fourth run reuses
                // the first colour.
                result.names.forEachIndexed { i, name ->
                    Text(
                        text = name,
                        modifier = Modifier.weight(1.0f),
                        color = COLORS[i % COLORS.size],
                        style = Tokens.current().type.label
                    )
                }
            }
        }

        for ((section, list) in GROUPS) {
            val result2 = ArrayList<Pair<String, String>>()
            for (element in list) {
                val key = element.first
                // A metric is kept if any run has its key, so a metric missing from some runs
                // still gets a row.
                if (result.metrics.any { it.containsKey(key) }) {
                    result2.add(element)
                }
            }
            val present = result2
            if (present.isNotEmpty()) {
                ExpandableSection(
                    title = section,
                    hint = if (section == "Growth") "Tap any line to see what the number means." else null,
                    expanded = true
                ) {
                    MetricGroupContent(present, result, open, best)(this)
                }
            }
        }
    }
}
