/*
 * Renders the editing controls for one condition, picking a layout from the kind string and
 * writing each edit straight into the mutable CondDraft it is given. The indicator-based kinds
 * pair IndChooser, which sets an indicator and its parameters, with LinePicker, which picks a line
 * index of that indicator using the supplied candles. Choosing a new indicator resets the matching
 * line to 0, so a line index picked for the previous indicator is not carried over. Text fields
 * trim or filter input as it is typed, and the draft is the state all these controls share.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.SrvInd
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme.DsTextField
import app.ui.AppTheme.ThemedContainer
import app.ui.OptionList
import app.ui.SmallLabel
import app.ui.Spacing.itemGap as FieldSpacing
import app.ui.NumberKeyboard
import app.ui.DecimalKeyboard

/**
 * The per-kind editing controls for a condition, stacked in one column.
 */
@Composable
internal fun CondEditorContent(
    kind: String,
    draft: CondDraft,
    categories: List<SrvInd>,
    candles: List<Candle>
) {
    Column(verticalArrangement = Arrangement.spacedBy(FieldSpacing)) {
        // An unrecognised kind falls to the empty else branch, so the column is drawn with no
        // controls at all.
        when (kind) {
            // ---- price ----
            "price" -> {
                ThemedContainer {
                    // The whole row and its radio button both set the same op, so tapping the
                    // label works like tapping the button; if op holds neither ">=" nor "<=",
                    // neither button shows as selected.
                    Row(
                        Modifier.clickable { draft.op = ">=" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.op == ">=", onClick = { draft.op = ">=" })
                        Text("At or above", style = MaterialTheme.typography.bodyLarge)
                    }
                    Row(
                        Modifier.clickable { draft.op = "<=" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.op == "<=", onClick = { draft.op = "<=" })
                        Text("At or below", style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // Input is only cut to its first 14 characters, not filtered; DecimalKeyboard
                // affects which soft keyboard is offered.
                DsTextField(
                    draft.value,
                    { v -> draft.value = v.take(14) },
                    Modifier.fillMaxWidth(),
                    "Price",
                    singleLine = true,
                    keyboardOptions = DecimalKeyboard
                )
            }

            // ---- indicator / oscillator ----
            "ind" -> {
                // A new choice replaces ind and params together and sets line back to 0.
                IndChooser(categories, draft.ind, draft.params) { srv, params ->
                    draft.ind = srv; draft.params = params; draft.line = 0
                }
                // LinePicker gets the chosen indicator and parameters with the candles, and
                // reports the picked line index back into draft.line.
                LinePicker(
                    candles,
                    draft.ind,
                    draft.params,
                    draft.line
                ) { draft.line = it }
                ThemedContainer {
                    // Same op radio pair as the price kind, writing the same draft.op field.
                    Row(
                        Modifier.clickable { draft.op = ">=" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.op == ">=", onClick = { draft.op = ">=" })
                        Text("At or above", style = MaterialTheme.typography.bodyLarge)
                    }
                    Row(
                        Modifier.clickable { draft.op = "<=" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.op == "<=", onClick = { draft.op = "<=" })
                        Text("At or below", style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // As with price, the value is kept as text and cut to 14 characters; "70" stays
                // "70", while a 20-character paste keeps only its first 14.
                DsTextField(
                    draft.value,
                    { v -> draft.value = v.take(14) },
                    Modifier.fillMaxWidth(),
                    "Value, e.g. 70",
                    singleLine = true,
                    keyboardOptions = DecimalKeyboard
                )
            }

            // ---- indicator vs indicator crossover ----
            "ind_cross" -> {
                // Side A is built from the same ind, params and line fields that the "ind" kind
                // uses.
                SmallLabel("A")
                IndChooser(categories, draft.ind, draft.params) { srv, params ->
                    draft.ind = srv; draft.params = params; draft.line = 0
                }
                LinePicker(
                    candles,
                    draft.ind,
                    draft.params,
                    draft.line
                ) { draft.line = it }
                // The stored keys are "above" and "below"; the divergence kind writes these same
                // two keys into draft.dir.
                OptionList(
                    options = listOf("above" to "crosses above", "below" to "crosses below"),
                    selected = draft.dir,
                    onSelect = { draft.dir = it })
                SmallLabel("B")
                ThemedContainer {
                    // Toggling sameInd clears nothing: ind2, params2 and line2 stay in the draft
                    // while hidden, so switching back to another indicator shows the earlier
                    // choice again.
                    Row(
                        Modifier.clickable { draft.sameInd = true },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(draft.sameInd, onClick = { draft.sameInd = true })
                        Text("Same indicator", style = MaterialTheme.typography.bodyLarge)
                    }
                    Row(
                        Modifier.clickable { draft.sameInd = false },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(!draft.sameInd, onClick = { draft.sameInd = false })
                        Text("Another indicator", style = MaterialTheme.typography.bodyLarge)
                    }
                }
                if (!draft.sameInd) {
                    // Side B's own chooser appears only when it is not sharing side A's indicator,
                    // and a new pick resets line2 to 0.
                    IndChooser(categories, draft.ind2, draft.params2) { srv, params ->
                        draft.ind2 = srv; draft.params2 = params; draft.line2 = 0
                    }
                }
                // Side B reuses side A's indicator unless another one was chosen.
                val srv2 = if (draft.sameInd) draft.ind else draft.ind2
                val params2 = if (draft.sameInd) draft.params else draft.params2
                // line2 is independent of side A's line, so with sameInd both sides can pick
                // different lines of one indicator.
                LinePicker(
                    candles,
                    srv2,
                    params2,
                    draft.line2
                ) { draft.line2 = it }
            }

            // ---- divergence ----
            "divergence" -> {
                // Pick the indicator to check.
                IndChooser(categories, draft.ind, draft.params) { srv, params ->
                    draft.ind = srv; draft.params = params; draft.line = 0
                }
                // Which of its lines to diverge on.
                LinePicker(
                    candles,
                    draft.ind,
                    draft.params,
                    draft.line
                ) { draft.line = it }
                // Direction of the divergence.
                ThemedContainer {
                    // "above" is shown as Bullish and "below" as Bearish; the draft stores only
                    // the key.
                    Row(
                        Modifier.clickable { draft.dir = "above" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.dir == "above", onClick = { draft.dir = "above" })
                        Text("Bullish", style = MaterialTheme.typography.bodyLarge)
                    }
                    Row(
                        Modifier.clickable { draft.dir = "below" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = draft.dir == "below", onClick = { draft.dir = "below" })
                        Text("Bearish", style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // Non-digits are dropped before the cut to 3 characters, so "1a25x0" becomes
                // "1250" and then "125", which caps the lookback at 999; a minus sign can never be
                // entered.
                DsTextField(
                    draft.lookback,
                    { v -> draft.lookback = v.filter { it.isDigit() }.take(3) },
                    Modifier.fillMaxWidth(),
                    "Look back this many candles",
                    singleLine = true,
                    keyboardOptions = NumberKeyboard
                )
            }

            // ---- percent change ----
            "pct_change" -> {
                // Any op other than "<=", including one left from another kind, shows ">=" as
                // selected, though draft.op itself changes only when the user picks.
                OptionList(
                    options = listOf(">=" to "rises at least", "<=" to "falls at most"),
                    selected = if (draft.op == "<=") "<=" else ">=",
                    onSelect = { draft.op = it })
                // The percent is cut to 8 characters but not filtered, so a leading "-" for a fall
                // is kept, e.g. "-2.5".
                DsTextField(
                    draft.value,
                    { v -> draft.value = v.take(8) },
                    Modifier.fillMaxWidth(),
                    "Percent (use - for a fall)",
                    singleLine = true,
                    keyboardOptions = DecimalKeyboard
                )
                // Digits only, at most 4, so bars ranges up to 9999; "12 345" becomes "12345" and
                // then "1234".
                DsTextField(
                    draft.bars,
                    { v -> draft.bars = v.filter { it.isDigit() }.take(4) },
                    Modifier.fillMaxWidth(),
                    "Over how many candles",
                    singleLine = true,
                    keyboardOptions = NumberKeyboard
                )
            }

            else -> {}
        }
    }
}
