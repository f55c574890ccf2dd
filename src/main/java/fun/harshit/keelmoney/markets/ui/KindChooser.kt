package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip as chip

/** Chips to pick the divergence direction: bearish = price high while the indicator registers lower;
 * bullish = price low while the indicator registers higher. */
@Composable
internal fun KindChooser(draft: CondDraft) {
    // Kind is matched by string; any other value leaves both chips unselected.
    chip(
        "bearish (price high, indicator lower)",
        draft.kind == "bearish",
        onClick = remember(draft) { { setBearish(draft) } })
    chip(
        "bullish (price low, indicator higher)",
        draft.kind == "bullish",
        onClick = remember(draft) { { setBullish(draft) } })
}

/**
 * Only kind changes; type and op stay as they were.
 */
private fun setBullish(draft: CondDraft) {
    draft.kind = "bullish"
}

private fun setBearish(draft: CondDraft) {
    draft.kind = "bearish"
}
