package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PErr
import `fun`.harshit.keelmoney.markets.data.PLine

@Composable
internal fun FundingEstimateContent(
    data: PData?,
    sym: String,
    reported: Double?,
    ours: Double?,
    proj: Double?,
    nextMin: Int,
    live: Double?,
    series: List<PLine>,
) {
    // An error or empty result shows the empty state and returns early, skipping the table and
    // chart.
    if (data is PErr || isNoData(data = data)) {
        AppTheme.EmptyState(
            emoji = "\uD83D\uDCC8",
            title = "No estimate for this symbol yet",
            description = "The server has no funding stream for ${sym}.",
        )
        return
    }
    val cmp = buildList {
        // Missing values show "-" rather than dropping the row, so the four comparison rows always
        // appear.
        add(Pair("Reported now", reported?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Our estimate", ours?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Projected", proj?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Next settlement", "in ${fmtDuration(m = nextMin, compact = true)}"))
    }
    val base = emptyList<PLine>()
    // The live row exists only when a live value is present, and is listed before the comparison
    // rows.
    val rows = if (live != null) {
        listOf(Pair("Binance live estimate", fmtV(v = live, unit = "%")))
    } else {
        emptyList()
    }
    Column(
        verticalArrangement = s.l_2.c,
        horizontalAlignment = X.b_2.n
    ) {
        AppTheme.KeyValueList(rows = rows + cmp, columns = 2)
        SeriesChart(
            pts = series, palette = true, centerZero = false, valueUnit = "%",
            null, null, base,
            height = 120.dp
        )
    }
}
