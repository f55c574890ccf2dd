/*
 * Lets the user describe a strategy in one sentence and turns that sentence into editable rules.
 * The text lives in sentence, and Build hands it to parseStrategy. Only when the parser returns
 * rules does loadRules overwrite the entry and exit lists, the join flags, side, stop and target.
 * The status text in msg gets either the parser's own message or a confirmation.
 * RuleBuilderSummary below reads the same shared state, so a successful Build shows up there at
 * once.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.ButtonVariant
import app.ui.HintLabel
import app.ui.SmallLabel
import app.ui.AppTheme.ThemedContainer
import app.ui.AppTheme.DsTextField
import app.ui.actionButton
import app.ui.Spacing.large as spaceLg
import app.ui.Spacing.small as spaceSm
import app.ui.*

internal class RuleBuilderSentence(
    val sentence: MutableState<String>,
    val msg: MutableState<String>,
    val entry: SnapshotStateList<Rule>,
    val exit: SnapshotStateList<Rule>,
    val entryAll: MutableState<Boolean>,
    val exitAll: MutableState<Boolean>,
    val side: MutableState<String>,
    val stop: MutableState<String>,
    val target: MutableState<String>,
    val name: MutableState<String>,
) {
@Composable
operator fun invoke(scope: ColumnScope) {
    SmallLabel("Say it in words")
    val text = sentence.value
    // Every change is cut to 400 characters, so longer pasted text is shortened rather than
    // refused.
    DsTextField(
        value = text,
        onValueChange = { value ->
            sentence.value = value.take(400)
        },
        modifier = Modifier.fillMaxWidth()
            .padding(top = spaceSm),
        placeholder = "buy when EMA 9 crosses above EMA 21 and RSI is below 70, sell when EMA 9 crosses below EMA 21, stop 10%",
        minLines = 2,
        maxLines = 4,
    )
    // parseStrategy returns a pair of rules, or null, and a message. A null leaves all rule state
    // untouched and shows the parser's message. The button stays disabled while the text is blank.
    actionButton(
        text = "Build",
        onClick = {
            val parsed = parseStrategy(sentence.value)
            var out = parsed.second
            val rules = parsed.first
            if (rules != null) {
                loadRules(entry, exit, entryAll, exitAll, side, stop, target, rules)
                out = "Understood. Check the rules below, then Run."
            }
            msg.value = out
        },
        modifier = Modifier.padding(top = spaceSm),
        variant = ButtonVariant.Tonal,
        enabled = !sentence.value.isBlank(),
    )
    HintLabel(
        "Tap Add a rule to browse every indicator. Words I know: crosses above/below, is above/below, " +
            "EMA, SMA, RSI, MACD (signal), Bollinger upper/lower, price, volume and " +
            "50 more indicators; market data like long liquidations, funding rate, open interest " +
            "(numbers like 5k, 5 million); stop 10%; take profit 30%; long, short.",
        modifier = Modifier.padding(top = spaceSm),
    )
    ThemedContainer(
        modifier = Modifier.padding(top = spaceLg),
    ) {
        // The summary is called with this container's scope and is given msg, so it can change the
        // same status line.
        RuleBuilderSummary(entry, exit, entryAll, exitAll, side, stop, target, name, msg)(this)
    }
}
}
