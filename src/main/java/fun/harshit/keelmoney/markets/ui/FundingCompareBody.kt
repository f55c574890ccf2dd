package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PLine

@Composable
internal fun FundingCompareBody(
    v: Any,
    data: MutableState<PData?>,
    sym: String,
    reported: Double?,
    ours: Double?,
    proj: Double?,
    nextMin: Int,
    live: Double?,
    series: List<PLine>,
) {
    Column(
        verticalArrangement = s.l_2.c,
        horizontalAlignment = X.b_2.n
    ) {
        // Each new data.value is passed to FundingEstimateContent, which chooses between the empty
        // state and the table with chart.
        AppTheme.swapContent(
            targetState = data.value,
            modifier = androidx.compose.foundation.layout.c_2.c(Modifier, 1f),
            contentKey = {},
        ) { d ->
            FundingEstimateContent(d, sym, reported, ours, proj, nextMin, live, series)
        }
    }
}
