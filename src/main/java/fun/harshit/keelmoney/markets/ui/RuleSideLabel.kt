/*
 * Draws one rule as a sentence-like row: a chip for the left side, a condition dropdown and a chip
 * for the right side. Tapping a chip does not change the rule; it stores the group, the rule index
 * and which side in pick. Changing the condition replaces the rule at its index with a new Rule
 * that keeps both sides.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.AppTheme.Chip
import app.ui.DropdownField
import app.ui.*

internal class RuleSideLabel(
    val rule: Rule,
    val groupIndex: Int,
    val index: Int,
    val rules: SnapshotStateList<Rule>,
    // Group, rule index and whether the left side is being picked.
    val pick: MutableState<Triple<Int, Int, Boolean>?>,
) {
@Composable
operator fun invoke() {
    Chip(
        label = text(rule.l),
        selected = false,
        onClick = { pickLeftSide(groupIndex, index, pick) },
        contentDescription = "Left side: " + text(rule.l) + ". Change",
    )
    DropdownField(
        label = "Condition",
        selected = rule.op,
        options = OPS.map { it.first },
        onSelect = { op ->
            setOperator(rules, index, rule, op)
        },
        labelFormat = { op ->
            labelOf(op)
        },
    )
    Chip(
        label = text(rule.r),
        selected = false,
        onClick = { pickRightSide(groupIndex, index, pick) },
        contentDescription = "Right side: " + text(rule.r) + ". Change",
    )
}
}

private fun labelOf(value: String): String {
    // first throws when value is not one of the OPS keys, so every rule.op shown here must be one
    // of them.
    val op = OPS.first { op -> op.first == value }
    return op.second
}

/**
 * true marks the left side; pickRightSide stores false for the same rule.
 */
private fun pickLeftSide(groupIndex: Int, index: Int, pick: MutableState<Triple<Int, Int, Boolean>?>) {
    pick.value = Triple(groupIndex, index, true)
}

private fun setOperator(rules: SnapshotStateList<Rule>, index: Int, rule: Rule, op: String) {
    // The rule is replaced rather than changed in place, so readers of the state list are
    // notified; the new value also gives the card a new key in the rule list.
    rules.set(index, Rule(rule.l, op, rule.r))
}

private fun pickRightSide(groupIndex: Int, index: Int, pick: MutableState<Triple<Int, Int, Boolean>?>) {
    pick.value = Triple(groupIndex, index, false)
}
