/*
 * Renders one tappable row for each metric in `present` that has a value in `m`. Each row gets a
 * status dot and a value color from a verdict, and can show a baseline from `bt` with a colored
 * change arrow. Rows share the `open` state, which holds at most one key. Tapping a row writes its
 * key there, and that row's glossary lines expand below it.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import kotlin.math.abs
import app.ui.AppTheme.Panel as Hairline
import app.ui.Motion
import app.ui.Sizes
import app.ui.Spacing
import app.ui.labelText as StatusDot
import app.ui.listRow
import app.ui.AppTheme.pressable as tappable
import app.ui.AppTheme.current as tokens
import app.ui.*

internal class MetricsPanelRowContent(
    private val present: List<Pair<String, String>>,
    private val m: Map<String, Double>,
    private val strategy: PaperStrategy,
    private val open: MutableState<String?>,
    private val bt: Map<String, Double>?,
) {
    @Composable
    operator fun invoke() {
        for ((key, label) in present) {
            // Keys with no value in `m` produce no row, so `present` may list more metrics than
            // are shown.
            val value = m[key] ?: continue
            // An explicit read on the strategy takes precedence over the computed verdict.
            val verdict = when (strategy.reads[key]) {
                "poor" -> 0
                "good" -> 2
                "ok" -> 1
                else -> verdictOf(key, value)
            }
            // Only verdicts 0, 1 and 2 get a color; any other result from verdictOf leaves the dot
            // empty and draws the value in the plain text color.
            val dot = when (verdict) {
                2 -> tokens().good
                1 -> tokens().ok
                0 -> tokens().poor
                else -> null
            }
            val glossary = PAPER_GLOSSARY[key]
            // Tapping stores this key, or clears `open` if this row is already open; because
            // `open` holds one key, opening a row collapses the one open before.
            Column(
                Modifier.fillMaxWidth().listRow().tappable(onClick = {
                    open.value = if (open.value == key) null else key
                })
            ) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = Sizes.rowMinHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The box keeps its size even when no dot is drawn, so labels stay aligned
                    // across rows.
                    Box(Modifier.padding(end = Spacing.gap).size(Sizes.dot)) {
                        if (dot != null) {
                            StatusDot(badgeColor = dot)
                        }
                    }
                    Text(label, Modifier.weight(1f), color = tokens().muted, style = tokens().type.body)
                    // With a baseline the row splits 1 : 0.7 : 0.9 between label, baseline and
                    // current value; without one it splits 1 : 0.9 between label and value.
                    val base = bt?.get(key)
                    if (base != null) {
                        Text(
                            metricText(key, base),
                            Modifier.weight(0.7f),
                            color = tokens().muted,
                            textAlign = TextAlign.End,
                            style = tokens().type.body.merge(Kit.tabular),
                        )
                        Column(Modifier.weight(0.9f), horizontalAlignment = Alignment.End) {
                            Text(
                                metricText(key, value),
                                color = dot ?: tokens().text,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.End,
                                style = tokens().type.title.merge(Kit.tabular),
                            )
                            // Worked case: value 12.5 and base 10.0 give delta 2.5, shown as "▲
                            // 2.50", with "%" added when the key ends in "Pct".
                            val delta = value - base
                            // Differences within 1e-9 count as no change and draw no arrow, so
                            // floating-point noise is not shown as a move.
                            if (abs(delta) > 1e-9) {
                                // For keys in LOWER_BETTER a drop counts as better, so a rise
                                // there is colored poor.
                                val better = if (key in LOWER_BETTER) delta < 0.0 else delta > 0.0
                                Text(
                                    (if (delta > 0.0) "\u25B2 " else "\u25BC ") +
                                        "%.2f".format(abs(delta)) +
                                        (if (key.endsWith("Pct")) "%" else ""),
                                    color = if (better) tokens().good else tokens().poor,
                                    style = tokens().type.caption.merge(Kit.tabular),
                                )
                            }
                        }
                    } else {
                        Text(
                            metricText(key, value),
                            Modifier.weight(0.9f),
                            color = dot ?: tokens().text,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.End,
                            style = tokens().type.title.merge(Kit.tabular),
                        )
                    }
                }
                // The glossary opens over 200 ms of fade and closes over 120 ms, both sized with
                // Motion.sizeSpec.
                AnimatedVisibility(
                    visible = open.value == key,
                    enter = expandVertically(Motion.sizeSpec) + fadeIn(Motion.fade(200)),
                    exit = shrinkVertically(Motion.sizeSpec) + fadeOut(Motion.fade(120)),
                ) {
                    Column(Modifier.padding(bottom = Spacing.gap)) {
                        // With no glossary entry the open section is empty apart from its bottom
                        // padding.
                        glossary?.forEach { line ->
                            Text(line, color = tokens().muted, style = tokens().type.caption)
                        }
                    }
                }
                // Hairline is drawn inside each row's column, so every row, the last included,
                // ends with it.
                Hairline()
            }
        }
    }
}
