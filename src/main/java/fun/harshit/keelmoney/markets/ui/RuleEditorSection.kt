/*
 * Lays out the whole rule editor as one scrolling column with a name field, a sentence panel, one
 * list panel per scope and the risk panel. All state is hoisted: the caller owns every
 * MutableState and SnapshotStateList, and the child composables write into the same condition
 * lists, match-all flags and side, stop and target holders. It is a ColumnScope extension, so it
 * must be called inside a Column, and it takes that column's leftover height through weight.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.Spacing.small as ItemGap
import app.ui.Spacing.sectionPadding as PageBottomSpace
import app.ui.Spacing.horizontal as PageHorizontalPadding
import app.ui.AppTheme.DsTextField
import app.ui.MessageBannerState as UndoState
import app.ui.panelFrame
import app.ui.*

@Composable
internal fun ColumnScope.RuleEditorSection(
    name: MutableState<String>,
    sentence: MutableState<String>,
    msg: MutableState<String>,
    entry: SnapshotStateList<Condition>,
    exit: SnapshotStateList<Condition>,
    entryAll: MutableState<Boolean>,
    exitAll: MutableState<Boolean>,
    side: MutableState<String>,
    stop: MutableState<String>,
    target: MutableState<String>,
    undo: UndoState,
    pick: MutableState<Triple<Int, Int, Boolean>?>,
    adding: MutableState<Int>,
) {
    // weight(1f) gives this column the height its siblings leave, and that bounded height is what
    // verticalScroll scrolls within.
    Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = PageHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(ItemGap),
    ) {
        // Names are cut to 40 characters.
        DsTextField(
            value = name.value, onValueChange = { name.value = it.take(40) },
            label = "Name", singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Panel(Modifier.panelFrame()) {
            // The call's result is invoked with the panel's receiver, so the builder's content is
            // placed inside this panel.
            RuleBuilderSentence(sentence, msg, entry, exit, entryAll, exitAll, side, stop, target, name)(this)
        }
        // scope takes 0 and then 1, which gives two list panels that share the entry and exit
        // lists and the undo, pick and adding state.
        for (scope in 0..1) Panel(Modifier.panelFrame()) {
            RuleBuilderListContent(scope, entry, exit, entryAll, exitAll, undo, pick, adding)(this)
        }
        Panel(Modifier.panelFrame()) {
            RiskDirectionSection(side, stop, target)
        }
        // The bottom spacer keeps the last panel clear of the page edge once it is scrolled fully
        // into view.
        Spacer(Modifier.height(PageBottomSpace))
    }
}
