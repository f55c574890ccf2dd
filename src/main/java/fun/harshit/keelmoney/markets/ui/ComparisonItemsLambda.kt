/*
 * Renders a comparison section from a JSON array of pair entries and, optionally, an equal-weight
 * blend block read from the backtest result. Each array element that is a JSON object yields one
 * line "a / b: correlation" followed by its meaning text. The blend rows appear only when
 * result.comparison holds a "blendEqualWeight" object whose "metrics" field is itself an object.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.HintLabel
import app.ui.ComposeHelpers.KeyValueList
import app.ui.SmallLabel
import app.ui.TextLabel
import app.ui.AppTheme.current as currentTheme
import app.ui.Spacing.large as spaceLg
import app.ui.Spacing.small as spaceSm
import app.ui.Spacing.extraSmall as spaceXs
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.ui.*

/** Lists the pairwise correlations and, when present, the equal-weight blend metrics. */
internal class ComparisonItemsLambda(
    private val items: JsonArray,
    private val result: BtResult,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        SmallLabel("How alike are they?")
        for (element in this.items) {
            // Elements that are not JSON objects are skipped without stopping the rest of the
            // list.
            val it = element as? JsonObject ?: continue
            // A missing or non-primitive key leaves a null, which the concatenation below prints
            // as "null", e.g. "BTC / null: 0.8".
            val a = (it["a"] as? JsonPrimitive)?.content
            val b = (it["b"] as? JsonPrimitive)?.content
            val corr = (it["correlation"] as? JsonPrimitive)?.content
            val meaning = (it["meaning"] as? JsonPrimitive)?.content ?: ""
            Text(
                a + " / " + b + ": " + corr,
                Modifier.padding(top = spaceSm),
                style = currentTheme().typography.body.merge(Kit.tabular),
            )
            TextLabel(meaning)
        }
        val blend = result.comparison?.get("blendEqualWeight") as? JsonObject
        // Both early returns come before the HintLabel, so a blend without object metrics shows
        // neither the heading nor the rows.
        if (blend == null) return
        val metrics = blend["metrics"] as? JsonObject ?: return
        HintLabel("Running both half and half", Modifier.padding(top = spaceXs, bottom = spaceLg))

        // The "x" and "%" unit suffixes are appended here, after fmt has formatted the number.
        KeyValueList(
            items = listOf(
                Pair("Return", fmt(jsonNum(metrics["returnX"])) + "x"),
                Pair("Max drawdown", fmt(jsonNum(metrics["maxDrawdownPct"])) + "%"),
                Pair("Sharpe", fmt(jsonNum(metrics["sharpe"])))
            ),
            panelWidth = 4,
        )
    }
}
