/*
 * Lays out a year-by-year return table with a header of Year, one column per entry in names, and
 * Holding, then one row per string in allYears. Each strategy cell finds its year by exact string
 * match in the matching list of years. The Holding cell reads holdPct from the last list only.
 * Under the table, an optional line pairs the comparison's byYear years with their winners.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import kotlinx.serialization.json.JsonObject
import app.ui.SpacingScale
import app.ui.AppTheme as appTheme
import app.ui.*

/**
 * "Year by year" section: what each strategy returned in each calendar year,
 * next to the return of simply holding.
 */
internal class YearByYearPanel(
    private val allYears: List<String>,
    private val r: BtResult,
    private val years: List<List<JsonObject>>,
    private val mono: TextStyle,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        SmallLabel(
            text = "Year by year",
        )
        TextLabel(
            text = "What each strategy returned in each calendar year, against simply holding.",
        )

        // The header weights (0.8 for the year, 1 for each other column) must match the body rows
        // below, or the columns drift apart.
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(top = SpacingScale.sectionGap),
        ) {
            Text(
                text = "Year",
                modifier = androidx.compose.ui.Modifier.weight(0.8f),
                color = appTheme.textMuted,
                style = appTheme.typography.label,
            )
            // Header columns come from names while body columns come from years, so both lists
            // need the same length and order for each header to sit above its own figures. Colors
            // cycle by index, so if COLORS holds four, a fifth name reuses the first color.
            r.names.forEachIndexed { index, name ->
                Text(
                    text = name,
                    modifier = androidx.compose.ui.Modifier
                        .weight(1f),
                    color = COLORS[index % COLORS.size],
                    style = appTheme.typography.label,
                )
            }
            Text(
                text = "Holding",
                modifier = androidx.compose.ui.Modifier.weight(1f),
                color = appTheme.textMuted,
                style = appTheme.typography.label,
            )
        }
        // Rows follow allYears in its given order. A year missing from a strategy's list shows a
        // dash rather than dropping the row.
        allYears.forEach { year ->
            Row(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .padding(vertical = SpacingScale.rowGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = year,
                    modifier = androidx.compose.ui.Modifier.weight(0.8f),
                    style = appTheme.typography.body.merge(Kit.tabular),
                )
                // If one list holds duplicate rows for a year, only the first is used.
                years.forEach { yearRows ->
                    val row = yearRows.firstOrNull { str(it, "year") == year }
                    val pct = row?.let { str(it, "returnPct") }?.toDoubleOrNull()
                    // The format forces a sign and rounds to a whole percent, so 12.4 becomes +12%
                    // and -3.6 becomes -4%. pctColor also receives null here when there is no
                    // figure.
                    Text(
                        text = if (pct == null) "–" else "%+.0f%%".format(pct),
                        modifier = androidx.compose.ui.Modifier
                            .weight(1f),
                        color = pctColor(pct),
                        style = mono,
                    )
                }
                // The holding return is read from the last strategy's rows.
                val holdRow = years.lastOrNull()?.firstOrNull { str(it, "year") == year }
                // If years is empty or its last list lacks this year, the Holding cell shows a
                // dash even when other strategies have that year.
                val holdPct = holdRow?.let { str(it, "holdPct") }?.toDoubleOrNull()
                Text(
                    text = if (holdPct == null) "–" else "%+.0f%%".format(holdPct),
                    modifier = androidx.compose.ui.Modifier
                        .weight(1f),
                    color = appTheme.textMuted,
                    style = mono,
                )
            }
        }
        val comparison = r.comparison
        val byYear = ((comparison?.get("byYear") as? JsonObject))
        if (byYear != null) {
            // JsonPrimitive content gives plain text for both strings and numbers.
            val winners = (byYear["winner"] as? kotlinx.serialization.json.JsonArray)?.map {
                (it as kotlinx.serialization.json.JsonPrimitive).content
            } ?: emptyList()
            val yearNames = (byYear["years"] as? kotlinx.serialization.json.JsonArray)?.map {
                (it as kotlinx.serialization.json.JsonPrimitive).content
            } ?: emptyList()
            // Only winners decide whether the line appears. With winners but no years, zip is
            // empty and the label reads just "Best each year: ".
            if (winners.isNotEmpty()) {
                // zip stops at the shorter list, so three years and two winners give two pairs,
                // joined with two spaces as "2022 A  2023 B".
                val pairs = yearNames.zip(winners)
                TextLabel(
                    text = "Best each year: " + pairs.joinToString("  ") { (y, w) -> "$y $w" },
                    modifier = androidx.compose.ui.Modifier.padding(top = SpacingScale.sectionGap),
                )
            }
        }
    }
}
