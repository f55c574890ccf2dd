/*
 * Renders one group of trading rules, buy rules when g is 0 and sell rules otherwise, as a
 * heading, an all/any join choice, one card per rule and an add button. All editing state comes in
 * through the constructor and is shared with other screens: the entry and exit lists, their
 * all-flags, the undo banner, and pick and adding. This code only sets pick and adding, to record
 * which group or rule the user wants to work on. Removing a rule edits the live list at once and
 * offers an undo that puts it back.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppIcons
import app.ui.ButtonVariant
import app.ui.AppTheme.ChipFlowRow as FlexRow
import app.ui.HintLabel
import app.ui.MessageBannerState
import app.ui.AppTheme.Banner as RemoveButton
import app.ui.OptionList
import app.ui.SmallLabel
import app.ui.actionButton
import app.ui.AppTheme.current as appColors
import app.ui.cardSurface
import app.ui.Spacing.large as spaceLg
import app.ui.Spacing.extraSmall as spaceXs
import app.ui.*

internal class RuleBuilderListContent(
    val g: Int,
    val entry: SnapshotStateList<Rule>,
    val exit: SnapshotStateList<Rule>,
    val entryAll: MutableState<Boolean>,
    val exitAll: MutableState<Boolean>,
    val undo: MessageBannerState,
    val pick: MutableState<Triple<Int, Int, Boolean>?>,
    val adding: MutableState<Int>,
) {
@Composable
operator fun invoke(scope: ColumnScope) {
    // The list for this group, as chosen by rulesOf; removal and undo below change this same list
    // in place.
    val rules = rulesOf(entry, exit, g)
    Row(verticalAlignment = Alignment.CenterVertically) {
        SmallLabel(if (g == 0) "Buy when" else "Sell when", Modifier.weight(1f))
        // Choosing all or any only matters when there are at least two rules, so the choice is
        // hidden otherwise, while the stored flag keeps its value.
        if (rules.size > 1) {
            OptionList(
                options = listOf(Pair("all", "all"), Pair("any", "any")),
                selected = if (if (g == 0) entryAll.value else exitAll.value) "all" else "any",
                onSelect = { value ->
                    setJoin(g, entryAll, exitAll, value)
                },
            )
        }
    }
    if (rules.isEmpty()) {
        HintLabel(
            if (g == 0) "Nothing yet. Add a rule." else "Optional. Without it, only the stop loss / take profit (or the end) closes a trade.",
            modifier = Modifier.padding(top = spaceLg),
        )
    }
    // Each card is keyed by group, position and rule value, so a changed or removed rule gets
    // fresh composition state instead of taking over a neighbour's.
    rules.forEachIndexed { index, rule ->
        key(g, index, rule) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = spaceLg).cardSurface(),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    FlexRow(
                        modifier = Modifier.weight(1f),
                    ) {
                        RuleSideLabel(rule, g, index, rules, pick)()
                    }
                    RemoveButton(
                        onClick = { removeRule(rule, rules, index, undo) },
                        label = "Remove rule",
                        color = appColors().textMuted,
                        icon = AppIcons.Close,
                    )
                }
                // The joining word appears under every card except the last: with rules A, B and C
                // and any selected, A and B show or, and C shows nothing.
                if (index < rules.lastIndex) {
                    HintLabel(
                        if (if (g == 0) entryAll.value else exitAll.value) "and" else "or",
                        modifier = Modifier.padding(start = spaceXs),
                    )
                }
            }
        }
    }
    // This only stores the group number in adding; no rule is added to the list here.
    actionButton(
        text = "Add a rule",
        onClick = { adding.value = g },
        modifier = Modifier.padding(top = spaceLg),
        variant = ButtonVariant.Tonal,
        icon = AppIcons.Add,
    )
}
}

/**
 * Removes the rule at once and gives the banner an undo action that keeps the removed rule and its
 * old position.
 */
private fun removeRule(
    rule: Rule,
    rules: SnapshotStateList<Rule>,
    index: Int,
    undo: MessageBannerState,
) {
    rules.removeAt(index)
    undo.showMessage("Removed a rule") {
        insertRuleAt(index, rules, rule)
    }
}

/**
 * Any value other than all, which here can only be any, stores false.
 */
private fun setJoin(g: Int, entryAll: MutableState<Boolean>, exitAll: MutableState<Boolean>, value: String) {
    if (g == 0) entryAll.value = value == "all" else exitAll.value = value == "all"
}

/**
 * The old position is clamped because the list may have shrunk before undo: a rule removed at
 * index 3 and undone when two rules remain goes in at index 2, the end.
 */
private fun insertRuleAt(index: Int, rules: SnapshotStateList<Rule>, rule: Rule) {
    rules.add(index.coerceIn(0, rules.size), rule)
}
