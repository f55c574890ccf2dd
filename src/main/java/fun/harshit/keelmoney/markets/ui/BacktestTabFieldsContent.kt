/*
 * Draws the input part of the backtest form and writes each edit straight into the MutableState it
 * was given, so the caller sees changes at once. Two rows of pills pick the market and the trade
 * side by storing a fixed id string. Four text fields hold the coin, the start date, the fee and
 * the stop loss. Each text field runs its input through a companion-object filter before storing
 * it.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.DecimalKeyboard
import app.ui.SpacingScale
import app.ui.*

internal class BacktestTabFieldsContent(
    val market: MutableState<String>,
    val interval: MutableState<String>,
    val side: MutableState<String>,
    val symbol: MutableState<String>,
    val from: MutableState<String>,
    val fee: MutableState<String>,
    val stop: MutableState<String>,
) {
    // Called inside a ColumnScope, which is what makes Modifier.weight available to the children
    // of each Row.
    @Composable
    operator fun invoke(scope: ColumnScope) {
        AppTheme.ThemedContainer {
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.spacedBy(SpacingScale.md),
            ) {
                // Each pair is a label and the id it stores, so the label shown never has to match
                // the stored value. A pill is highlighted when market.value equals its id, and its
                // callback writes the value it receives into market.
                listOf(
                    "Spot" to "Binance",
                    "Perpetual" to "Binance Perp",
                ).forEach { item ->
                    val txt = item.first
                    val id = item.second
                    Box(Modifier.weight(1f)) {
                        AppTheme.TabPill(
                            txt,
                            market.value == id,
                            { v -> market.value = v },
                            id,
                        )
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.spacedBy(SpacingScale.md),
            ) {
                // Same pattern as the market row. Here side ends up holding lowercase "long" or
                // "short", never the capitalised labels.
                listOf(
                    "Long" to "long",
                    "Short" to "short",
                ).forEach { item ->
                    val txt = item.first
                    val id = item.second
                    Box(Modifier.weight(1f)) {
                        AppTheme.TabPill(
                            txt,
                            side.value == id,
                            { v -> side.value = v },
                            id,
                        )
                    }
                }
            }
        }
        // Each field gets weight 1f, so the two share the row width equally after the md spacing.
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.spacedBy(SpacingScale.md),
        ) {
            // remember(symbol) keeps one handler instance across recompositions and replaces it
            // only if a different state object is passed in.
            AppTheme.DsTextField(
                symbol.value, remember(symbol) { { v: String -> symbolInput(symbol, v) } }, Modifier.weight(1f),
                "Coin",
            )
            AppTheme.DsTextField(
                from.value, remember(from) { { v: String -> fromInput(from, v) } }, Modifier.weight(1f),
                "From (YYYY-MM-DD)",
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.spacedBy(SpacingScale.md),
        ) {
            AppTheme.DsTextField(
                fee.value, remember(fee) { { v: String -> feeInput(fee, v) } }, Modifier.weight(1f),
                "Fee % per trade",
                keyboardOptions = DecimalKeyboard,
            )
            AppTheme.DsTextField(
                stop.value, remember(stop) { { v: String -> stopInput(stop, v) } }, Modifier.weight(1f),
                "Stop loss % (0 = none)",
                keyboardOptions = DecimalKeyboard,
            )
        }
    }

    companion object {
        private fun symbolInput(symbol: MutableState<String>, v: String) {
            // Uppercases, drops everything that is not a letter or digit, then caps the result at
            // 20 characters. For example, "btc-usdt" becomes "BTCUSDT".
            symbol.value = v.uppercase().filter { it.isLetterOrDigit() }.take(20)
        }

        private fun fromInput(from: MutableState<String>, v: String) {
            // Only caps the text at 10 characters, the length of YYYY-MM-DD; no date format is
            // checked here.
            from.value = v.take(10)
        }

        private fun feeInput(fee: MutableState<String>, v: String) {
            // Keeps digits and dots and caps the result at 5 characters. For example, "0.1 %"
            // becomes "0.1".
            fee.value = v.filter { it.isDigit() || it == '.' }.take(5)
        }

        private fun stopInput(stop: MutableState<String>, v: String) {
            // Uses the same rule as the fee field, so "2.5%" is stored as "2.5", and "0" means no
            // stop loss, as the field label says.
            stop.value = v.filter { it.isDigit() || it == '.' }.take(5)
        }
    }
}
