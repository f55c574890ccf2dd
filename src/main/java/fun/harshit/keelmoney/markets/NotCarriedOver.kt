/*
 * Lists, as caption chips, what does not move from Keel Markets into Keel Money and how the user
 * restores each item: live-trading tokens, the one-time code, the live-trading switch and event
 * reminders. It holds no state and always emits the same four chips in this order.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import app.ui.showCacheChip

internal val `notCarriedOver`: @Composable() () -> Unit = {
    showCacheChip(
        "Live-trading tokens",
        subtitle = "Enter again in Keel Money: Strategies, a strategy, Go live (a one-time code is sent to you), or paste the strategy token into its Stop dialog",
    )
    showCacheChip(
        "One-time code (OTP)",
        subtitle = "You confirm a new code the next time you take a strategy live",
    )
    showCacheChip(
        "Live trading stays OFF",
        subtitle = "It is off in Keel Money until you turn it on yourself in Markets settings. It is never switched on for you",
    )
    showCacheChip(
        "Event reminders",
        subtitle = "Set again in the Calendar (their timers lived in Keel Markets)",
    )
}
