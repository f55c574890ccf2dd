package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip as chip
import `fun`.harshit.keelmoney.markets.data.SrvInd

/** Choosers for "compare to": reuse another line of indicator A (e.g. the MACD signal line) or pick a
 * second indicator (its params seeded with the defaults). */
@Composable
internal fun SameIndicatorSection(draft: CondDraft, cat: List<SrvInd>) {
    chip(
        "another line of A (MACD vs signal)",
        draft.sameInd,
        onClick = remember(draft) { { enableSameInd(draft) } })
    chip("a second indicator", !draft.sameInd, onClick = remember(
        draft,
        cat,
    ) { { selectSecondInd(draft, cat) } })
}

/**
 * params2 is kept, so switching back to a second indicator restores it.
 */
private fun enableSameInd(draft: CondDraft) {
    draft.sameInd = true
}

private fun selectSecondInd(draft: CondDraft, cat: List<SrvInd>) {
    draft.sameInd = false
    // Seeds only when empty, so edited params survive toggling; an ind2 missing from cat leaves
    // params2 empty.
    if (draft.params2.isEmpty()) draft.params2 =
        cat.firstOrNull { it.name == draft.ind2 }?.params?.map { fmtNum(it.default) }.orEmpty()
}
