/*
 * Lays out the funding comparison in a top-aligned column: the current data state goes to
 * swapContent with a loading bar as the other branch, and the estimate view receives the
 * comparison numbers unchanged.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.swapContent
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
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the loaded value d reaches FundingEstimateContent, which still handles an error or
        // an empty series on its own.
        swapContent(
            data.value,
            Modifier.fillMaxWidth(),
            { LoadingBar() },
        ) { d ->
            FundingEstimateContent(d, sym, reported, ours, proj, nextMin, live, series)
        }
    }
}
