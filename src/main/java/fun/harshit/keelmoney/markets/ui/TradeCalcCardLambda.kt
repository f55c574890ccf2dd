/*
 * Draws the body of a position-size calculator. Five text fields write length-capped strings into
 * caller-owned MutableState holders. The numeric parameters e, s, t, acc and rp are only read to
 * build the result. The result panel appears only for a usable entry, stop and account; otherwise
 * a prompt takes its place. Trade direction comes from the entry's side of the stop, and the size
 * spreads the chosen risk over the entry-to-stop distance.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme.DsTextField as KeelField
import app.ui.AppTheme.current as appTheme
import app.ui.SmallLabel
import app.ui.Spacing
import app.ui.SpacingScale
import app.ui.NumberKeyboard as numberKeyboard
import app.ui.TextLabel
import app.ui.ThemeState
import app.ui.TypographyScale
import app.ui.cardSurface
import kotlin.math.abs

// The theme and spacing names this card reads, on the kit's own model.
private val ThemeState.warning get() = tertiary
private val TypographyScale.bodyStrong get() = bodyEmphasis
private val SpacingScale.spacingSmall get() = small()
private val SpacingScale.spacingTiny get() = tight
/**
 * The padding comes after cardSurface in the chain, so the medium gap is applied inside the card
 * surface.
 */
private fun Modifier.panel() = cardSurface().padding(Spacing.medium)

// Body of the position size calculator card: the five inputs, then the sizing result.
@Composable
internal fun ColumnScope.TradeCalcCardContent(
    e: Double?,
    s: Double?,
    acc: Double,
    rp: Double,
    account: MutableState<String>,
    riskPct: MutableState<String>,
    entry: MutableState<String>,
    stop: MutableState<String>,
    target: MutableState<String>,
    t: Double?,
) {
    SmallLabel("Position size calculator")
    TextLabel(
        "How big a position keeps your loss to the risk you chose if the stop is hit.",
        modifier = Modifier.padding(bottom = SpacingScale.spacingExtraSmall),
    )
    Column(verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingExtraSmall)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingExtraSmall),
        ) {
            // Each field caps its text with take(n): 12 characters for the account, 5 for risk
            // percent and 14 for prices.
            KeelField(
                value = account.value,
                onValueChange = { account.value = it.take(12) },
                modifier = Modifier.weight(1f),
                label = "Account size",
                singleLine = true,
                keyboardOptions = numberKeyboard,
            )
            KeelField(
                value = riskPct.value,
                onValueChange = { riskPct.value = it.take(5) },
                modifier = Modifier.weight(1f),
                label = "Risk %",
                singleLine = true,
                keyboardOptions = numberKeyboard,
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingExtraSmall),
        ) {
            KeelField(
                value = entry.value,
                onValueChange = { entry.value = it.take(14) },
                modifier = Modifier.weight(1f),
                label = "Entry",
                singleLine = true,
                keyboardOptions = numberKeyboard,
            )
            KeelField(
                value = stop.value,
                onValueChange = { stop.value = it.take(14) },
                modifier = Modifier.weight(1f),
                label = "Stop",
                singleLine = true,
                keyboardOptions = numberKeyboard,
            )
            KeelField(
                value = target.value,
                onValueChange = { target.value = it.take(14) },
                modifier = Modifier.weight(1f),
                label = "Target",
                singleLine = true,
                keyboardOptions = numberKeyboard,
            )
        }
    }
    // e != s keeps abs(e - s) from being zero in the units division, and acc > 0 keeps the
    // leverage division below from dividing by zero or a negative account.
    if (e != null && s != null && e != s && acc > 0.0) {
        // A stop below the entry means long, and a stop above it means short.
        val isLong = e > s
        // Money lost if the stop is hit; the size spreads that loss over the entry-to-stop distance.
        val riskAmount = acc * rp / 100.0
        // Example: acc 10000 and rp 1 give riskAmount 100. With e 50 and s 48 the distance is 2,
        // so units is 50 and positionValue is 2500.
        val units = riskAmount / abs(e - s)
        val positionValue = e * units
        // The top padding comes before panel() in the chain, so the gap sits above the card rather
        // than inside it.
        Column(
            modifier = Modifier.padding(top = SpacingScale.spacingSmall).panel(),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingTiny),
        ) {
            // The units are formatted to four decimals, then trailing zeros and any dangling
            // separator are stripped. For example, 50 becomes "50.0000", then "50.", then "50",
            // and 1234.5 ends as "1,234.5".
            Text(
                (if (isLong) "Long" else "Short") +
                    ": size " + "%,.4f".format(units).trimEnd('0').trimEnd('.', ',') + " units",
                style = appTheme().typography.headline.merge(Kit.tabular),
            )
            // Leverage is position value over account. In the example it is 2500 / 10000 = 0.25x.
            // Values above 3.0 switch the line to the warning colour.
            val leverage = positionValue / acc
            Text(
                "Position value %,.2f  \u00b7  %.1fx of your account".format(positionValue, leverage),
                color = if (leverage > 3.0) appTheme().warning else appTheme().muted,
                style = appTheme().typography.body.merge(Kit.tabular),
            )
            Text(
                "You risk %,.2f if the stop is hit (%.2f%% of the account).".format(riskAmount, rp),
                color = appTheme().muted,
                style = appTheme().typography.body.merge(Kit.tabular),
            )
            // The reward lines only show for a target on the profitable side of the entry.
            if (t != null) {
                // The target must be strictly beyond the entry in the trade's direction, so a
                // target equal to the entry shows no reward lines.
                if (if (isLong) t > e else t < e) {
                    val reward = abs(t - e) * units
                    // This is the reward divided by the risked amount. In the example, a target of
                    // 56 gives a reward of 6 * 50 = 300, which makes the ratio 3.0. A ratio of 2.0
                    // or more uses upC; anything lower uses the warning colour.
                    val rewardToRisk = reward / riskAmount
                    Text(
                        "Reward %,.2f  \u00b7  reward-to-risk %.2f : 1".format(reward, rewardToRisk),
                        color = if (rewardToRisk >= 2.0) upC else appTheme().warning,
                        style = appTheme().typography.bodyStrong.merge(Kit.tabular),
                    )
                    // The break-even win rate is 1 / (1 + R), shown as a percent. With R = 3 it is
                    // 100 / 4 = 25%.
                    TextLabel(
                        "You need to be right %.0f%% of the time to break even.".format(100.0 / (1 + rewardToRisk)),
                    )
                }
            }
        }
    } else {
        // This prompt appears whenever the result condition fails, which includes an entry equal
        // to the stop or an account of zero or below.
        Text(
            "Enter an entry and a stop to see the size.",
            modifier = Modifier.padding(top = SpacingScale.spacingSmall),
            color = appTheme().muted,
            style = appTheme().typography.body,
        )
    }
    // The disclaimer sits outside the if/else, so it shows in both states.
    TextLabel(
        "A calculator, not advice. Leverage and fees change real risk.",
        modifier = Modifier.padding(top = SpacingScale.spacingExtraSmall),
    )
}
