/*
 * Shows four funding streams for a perpetual symbol in a foldable section, together with the
 * minutes until the next settlement. While the screen is started, a loop reloads the settlement
 * time from FundingMeta, runs the streams through PlotEngine over the last 86,400,000 ms (24
 * hours), and then waits 60 s times Power.mult(). The body reads the last value of each stream by
 * its name suffix. The folded state is read once from the store key when the section is first
 * composed.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PErr
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PSeries
import `fun`.harshit.keelmoney.markets.data.PlotEngine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Funding of a perpetual: the rate Binance reports, the server's own estimate, its projection and
 * Binance's live estimate, from the server's funding streams over the last day, with the time to
 * the next settlement. Folding is kept under "mk_fund_fold".
 */
@Composable
internal fun FundingCompare(symbol: String) {
    val store = MarketsEnv.store
    // "1" means folded; any other stored value, including none, starts the section open.
    val folded = remember { mutableStateOf(store.kvGet("mk_fund_fold") == "1") }
    // The chevron turns between 0 degrees when folded and 90 when open.
    val chevron = animateFloatAsState(if (folded.value) 0f else 90f, label = "fundingFold")
    // Keyed on symbol, so switching symbols resets the data to null and the countdown to 0.
    val data = remember(symbol) { mutableStateOf<PData?>(null) }
    var nextMin by remember(symbol) { mutableIntStateOf(0) }
    LaunchedWhileStarted(symbol) {
        // The stream list is comma separated; for symbol "X" it starts
        // "funding.X.last,funding.X.model".
        val panel = PPanel("funding", "Funding", "timeseries", "stream",
            "funding.$symbol.last,funding.$symbol.model,funding.$symbol.projected,funding.$symbol.live", unit = "%")
        while (true) {
            FundingMeta.load(symbol)
            // Long.MIN_VALUE marks a missing time. Otherwise the difference is divided by 60,000
            // and truncated: 150,000 ms ahead shows 2, and a time already past is clamped to 0.
            val next = FundingMeta.map[symbol]?.nextMs ?: Long.MIN_VALUE
            // An unknown countdown shows as due now.
            nextMin = if (next == Long.MIN_VALUE) 0 else ((next - System.currentTimeMillis()) / 60_000).coerceAtLeast(0).toInt()
            // Any other failure becomes a PErr so the loop keeps running; a cancellation is
            // rethrown so that stopping the screen ends the loop.
            data.value = try {
                PlotEngine.run(panel, PDs("stream", "Server streams", "stream"), 86_400_000L)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                PErr(e.message ?: "Couldn't load the funding streams")
            }
            delay(60_000L * Power.mult())
        }
    }
    Column(Modifier.padding(top = SpacingScale.getSpacingC())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Funding: Binance and our estimate", Modifier.weight(1f), AppTheme.current().text, style = AppTheme.current().typography.title)
            FundingCompareToggle(store, folded, chevron)
        }
        if (!folded.value) {
            // Null or PErr data gives no lines, so every lastOf below returns null.
            val lines = (data.value as? PSeries)?.lines.orEmpty()
            // Takes the first line whose name ends with the suffix and returns its last y value,
            // or null when it has none.
            fun lastOf(stream: String) = lines.firstOrNull { it.name.endsWith(stream) }?.ys?.lastOrNull()
            FundingCompareBody(Unit, data, symbol, lastOf(".last"), lastOf(".model"), lastOf(".projected"), nextMin, lastOf(".live"), lines)
        }
    }
}
