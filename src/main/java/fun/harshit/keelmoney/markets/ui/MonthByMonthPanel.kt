/*
 * Draws a month-by-month heat map for the strategy at names index 0 from a flat list of JSON month
 * rows. Rows are grouped into years by their yyyyMM "month" field. A header of twelve month
 * initials uses the same label column and weights as the year rows, so the columns line up. Each
 * year row then paints twelve tinted cells whose strength follows that month's "returnPct".
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min
import kotlinx.serialization.json.JsonObject
import app.ui.Dimens
import app.ui.SpacingScale
import app.ui.AppTheme as appTheme
import app.ui.*

/**
 * "Month by month" section: a heat map of the first strategy's monthly returns,
 * one row per year and one cell per calendar month.
 */
internal class MonthByMonthPanel(
    private val r: BtResult,
    private val months: List<JsonObject>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        SmallLabel(
            text = "Month by month: " + r.names[0],
        )

        // "month" is a yyyyMM number; group by its year part.
        val byYear = months.groupBy { m ->
            val ym = str(m, "month")?.toIntOrNull() ?: 0
            // Integer division drops the month, so 202403 becomes 2024. A missing or unparsable
            // month reads as 0 and lands in year 0, which toSortedMap puts before every real year.
            ym / 100
        }.toSortedMap()

        Row(
            modifier = androidx.compose.ui.Modifier.padding(top = SpacingScale.sectionGap),
        ) {
            // This empty cell is the width of the year labels, so the twelve letters sit over the
            // twelve cells below.
            Text(
                text = "",
                modifier = androidx.compose.ui.Modifier.width(Dimens.labelColumn),
            )
            "JFMAMJJASOND".forEach { letter ->
                Text(
                    text = letter.toString(),
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    color = appTheme.textMuted,
                    style = appTheme.typography.label,
                )
            }
        }
        byYear.forEach { (year, ms) ->
            Row(
                modifier = androidx.compose.ui.Modifier
                    .padding(vertical = SpacingScale.rowGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The year is shown as two digits after an apostrophe, so 2024 shows as ’24.
                Text(
                    text = "\u2019" + year.toString().takeLast(2),
                    modifier = androidx.compose.ui.Modifier.width(Dimens.labelColumn),
                    color = appTheme.textMuted,
                    style = appTheme.typography.label,
                )
                // 12 cells, one per calendar month, padding the missing ones.
                for (mo in 1..12) {
                    // The cell is matched on the remainder, so 202403 fills the third cell. If two
                    // rows share a month, only the first is drawn.
                    val row = ms.firstOrNull {
                        val ym = str(it, "month")?.toIntOrNull() ?: 0
                        ym % 100 == mo
                    }
                    // This is null when the row is absent or its returnPct is missing or not a
                    // number, and null selects the faint fill below.
                    val pct = row?.let { str(it, "returnPct") }?.toDoubleOrNull()
                    Box(
                        modifier = androidx.compose.ui.Modifier
                            .weight(1f)
                            .height(16.dp)
                            .padding(horizontal = 1.dp),
                    ) {
                        Canvas(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
                            // Bigger moves get a stronger tint; months without data a faint fill.
                            val color: Color
                            val alpha: Float
                            if (pct != null) {
                                // The value passed to pctColor is doubled, so a 3% month is passed
                                // as 6.
                                color = pctColor(pct * 2)
                                // Alpha runs from 0.25 to 1.0. A 6% or -6% month gives 6/30 = 0.2
                                // plus 0.25 = 0.45, and any move of 22.5% or more reaches the 0.75
                                // cap and draws fully opaque.
                                alpha = min(0.75f, abs(pct).toFloat() / 30f) + 0.25f
                            } else {
                                color = appTheme.text
                                // A fixed low alpha keeps empty months visible as cells, whatever
                                // the data.
                                alpha = 0.07f
                            }
                            drawRect(color.copy(alpha = alpha))
                        }
                    }
                }
            }
        }
        TextLabel(
            text = "Green months made money, red lost. Darker means bigger.",
            modifier = androidx.compose.ui.Modifier.padding(top = SpacingScale.sectionGap),
        )
    }
}
