/*
 * Draws one tappable row for each metric in present, in the given order. Each row has a verdict
 * dot taken from the first run, the title, and one value column per run, coloured by that run's
 * own verdict. In results with several runs, the column whose run name matches the winner recorded
 * in winners is set semi-bold and gets a "best" label. The shared open state holds at most one
 * key, so expanding one row's explanation collapses any other row's, and MetricExplanationContent
 * supplies the explanation text.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.ui.labelText as Dot
import app.ui.AppTheme.Panel as Hairline
import app.ui.Motion
import app.ui.Sizes
import app.ui.Spacing
import app.ui.AppTheme as Tokens
import app.ui.rowSurface
import app.ui.AppTheme.pressable as tappable
import app.ui.*

/** Rows of one metric group: a verdict dot, the metric title and one value per compared run. */
internal class MetricGroupContent(
    private val present: List<Pair<String, String>>,
    private val result: BtResult,
    private val open: MutableState<String?>,
    private val winners: JsonObject?
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each pair is a metric key and its display title.
        for ((tc, tl) in present) {
            val key = tc
            val title = tl
            // The dot shows the first run's verdict only, and an unknown or missing verdict leaves
            // the dot out.
            val row = result.read.getOrNull(0)
            val info = row?.get(key) as? JsonObject
            val verdict = (info?.get("verdict") as? JsonPrimitive)?.content
            val accent = when (verdict) {
                "good" -> Tokens.current().good
                "ok" -> Tokens.current().ok
                "poor" -> Tokens.current().poor
                else -> null
            }
            // Tapping a row opens its explanation, tapping it again closes it.
            val toggle = remember(open, key) {
                { open.value = if (open.value == key) null else key }
            }

            Column(
                modifier = Modifier.fillMaxWidth().rowSurface().tappable(onClick = toggle)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = Sizes.row),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box keeps its dot size even when empty, so titles stay aligned whether
                    // or not a dot is drawn.
                    Box(modifier = Modifier.padding(end = Spacing.gap).size(Sizes.dot)) {
                        if (accent != null) {
                            Dot(badgeColor = accent)
                        }
                    }
                    // Weight 1.4 matches the spacer in the header row of ResultMetricsContent,
                    // which keeps the value columns under their run names.
                    Text(
                        text = title,
                        modifier = Modifier.weight(1.4f),
                        color = Tokens.current().muted,
                        style = Tokens.current().type.body
                    )

                    // Index i pairs result.metrics with result.read and result.names, so all three
                    // lists must share the same run order for a cell's value, verdict and winner
                    // check to line up.
                    result.metrics.forEachIndexed { i, s ->
                        val cell = result.read.getOrNull(i)?.get(key) as? JsonObject
                        val cellVerdict = (cell?.get("verdict") as? JsonPrimitive)?.content
                        val valueColor = when (cellVerdict) {
                            "good" -> Tokens.current().good
                            "ok" -> Tokens.current().ok
                            "poor" -> Tokens.current().poor
                            else -> Tokens.current().ink
                        }
                        // A single run is never marked best. Otherwise this key's winner string
                        // must equal this run's name exactly, and a missing winner marks no run.
                        val isBest = if (result.names.size > 1) {
                            val winner = ((winners?.get(key) as? JsonObject)?.get("winner") as? JsonPrimitive)?.content
                            winner == result.names[i]
                        } else {
                            false
                        }
                        Column(modifier = Modifier.weight(1.0f)) {
                            // s[key] is null for a run that lacks this metric, and that null is
                            // passed to show as is.
                            Text(
                                text = show(key, s[key]),
                                color = valueColor,
                                fontWeight = if (isBest) FontWeight.SemiBold else FontWeight.Normal,
                                style = Tokens.current().type.figures.merge(Kit.tabular)
                            )
                            if (isBest) {
                                Text(
                                    text = "best",
                                    color = Tokens.current().accent,
                                    style = Tokens.current().type.label
                                )
                            }
                        }
                    }
                }

                // Visible only while open holds this row's key, so opening another row closes this
                // one.
                AnimatedVisibility(
                    visible = open.value == key,
                    enter = expandVertically(Motion.resize()) + fadeIn(Motion.fade(200)),
                    exit = shrinkVertically(Motion.resize()) + fadeOut(Motion.fade(120))
                ) {
                    MetricExplanationContent(result, key)(this)
                }

                Hairline()
            }
        }
    }
}
