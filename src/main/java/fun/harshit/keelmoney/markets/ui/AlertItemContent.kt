/*
 * Renders the list of alerts, given as JSON elements, as a Compose function object that the caller
 * invokes with the current list. The constructor captures the shared screen state: the error
 * message, the condition drafts, the creating flag, the coroutine scope and a tick counter. When
 * the list is empty and there is no error, an empty state offers to start a new alert draft.
 * Otherwise each alert becomes a row whose switch and delete menu launch coroutines in the shared
 * scope, and each of those coroutines is given the tick counter.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.ActionParams
import app.ui.AppTheme.EmptyState as staggeredEntryModifier
import app.ui.ComposeHelpers.EmptyState
import app.ui.OverflowMenu
import app.ui.SwitchRow
import `fun`.harshit.keelmoney.markets.ui.delete as deleteAlert
import `fun`.harshit.keelmoney.markets.ui.toggle as setEnabledCoroutine
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

internal class AlertItemContent(
    private val last: Double,
    private val errorDelegate: MutableState<String?>,
    private val conds: SnapshotStateList<CondDraft>,
    private val creatingDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val tickDelegate: MutableIntState
) {
    companion object {
        private fun runAction(action: () -> Unit) { action() }
        /**
         * Returns as soon as the coroutine starts, so the switch shows the old value until the
         * list is recomposed from new data.
         */
        private fun launchSetEnabled(scope: CoroutineScope, element: JsonElement, tick: MutableIntState, enabled: Boolean) { scope.launch { setEnabledCoroutine(element, enabled, tick) } }
        private fun launchDeleteAlert(scope: CoroutineScope, element: JsonElement, tick: MutableIntState) { scope.launch { deleteAlert(element, tick) } }
        /**
         * Sets the creating flag, and adds a price condition only when no drafts exist, so an
         * unfinished draft is kept. A `last` of 0 or less leaves the value unset. For example, a
         * positive `last` is formatted with `fmtNum` and used to prefill the value.
         */
        internal fun startCreateDraft(conds: SnapshotStateList<CondDraft>, creatingDelegate: MutableState<Boolean>, last: Double) {
            creatingDelegate.value = true
            if (conds.isEmpty()) { val d = CondDraft("price"); if (last > 0) d.value = fmtNum(last); conds.add(d) }
        }
    }

    @Composable
    operator fun invoke(it: List<JsonElement>) {
        // If there is an error and the list is empty, nothing is drawn here, so the empty state
        // never appears alongside an error.
        if (it.isEmpty() && errorDelegate.value == null) {
            EmptyState(
                title = "No alerts yet",
                message = "Create one to be notified when a price or indicator condition is met.",
                detail = null,
                actionLabel = "New alert",
                onAction = { startCreateDraft(conds, creatingDelegate, last) }
            )
        }
        it.forEachIndexed { index, element ->
            val enabled = element.str("enabled") != "false"
            val name = element.str("name") ?: "Alert"
            // Keyed by the alert id (or its position) so each row keeps its state when the list changes
            key(element.str("id") ?: index.toString()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .staggeredEntryModifier(index),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SwitchRow(
                        title = name,
                        checked = enabled,
                        onCheckedChange = { checked -> launchSetEnabled(scope, element, tickDelegate, checked) },
                        modifier = Modifier.weight(1f),
                        subtitle = describe(element)
                    )
                    // Gives back an action that asks for confirmation, and the delete coroutine is
                    // launched only after the user confirms.
                    val askDelAlert = rememberConfirm(
                        title = "Delete this alert?",
                        text = "It is removed from your server and stops notifying you.",
                        onConfirm = { launchDeleteAlert(scope, element, tickDelegate) }
                    )
                    OverflowMenu(
                        actions = listOf(
                            ActionParams("Delete alert", { runAction(askDelAlert) }, destructive = true)
                        ),
                        contentDescription = "Alert options"
                    )
                }
            }
        }
    }
}
