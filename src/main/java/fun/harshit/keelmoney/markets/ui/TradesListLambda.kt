/*
 * Lists at most the 40 latest trades of a backtest, one text line each. Each trade is destructured
 * into an entry time, an exit time and a pnl value. Both times become dates through a formatter
 * that is kept across recompositions. The sign of pnl picks the arrow and the theme colour.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import app.ui.SmallLabel
import app.ui.AppTheme.current as currentTheme
import app.ui.Spacing.large as spaceLg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.ui.*

/** Shows the latest trades of a backtest, one line each. */
internal class TradesListLambda(
    private val result: BtResult,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The count is capped to match the list below: 55 trades shows "40 shown", and 12 trades
        // shows "12 shown".
        SmallLabel("Trades (" + minOf(result.trades.size, 40) + " shown, newest last)")
        // remember keeps one formatter across recompositions, so the locale is taken once, when
        // the formatter is first created.
        val format = remember { SimpleDateFormat("d MMM yy", Locale.getDefault()) }
        Column(Modifier.padding(top = spaceLg), verticalArrangement = Arrangement.spacedBy(spaceLg)) {
            // At most the 40 most recent trades.
            for ((entry, exit, pnl) in this@TradesListLambda.result.trades.takeLast(40)) {
                Text(
                    format.format(Date(entry.toLong())) + " → " + format.format(Date(exit.toLong())) + "   " +
                        (if (pnl >= 0.0) "▲ +" else "▼ ") + fmt(pnl) + "%",
                    color = if (pnl >= 0.0) currentTheme().positive else currentTheme().negative,
                    style = currentTheme().typography.caption.copy(fontFamily = FontFamily.Monospace),
                )
            }
        }
    }
}
