/*
 * Emits one TxnRow per transaction, in list order, and marks a row selected when c.selected equals
 * "t:" followed by that transaction's id.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import `fun`.harshit.keelmoney.data.Txn

internal class DayTxnRows(
    private val ts: List<Txn>,
    private val showAccount: Boolean,
    private val c: MoneyCtx,
    private val onOpen: (Txn) -> Unit,
) {
    @Composable
    operator fun invoke() {
        ts.forEach { t ->
            val selected = c.selected == "t:${t.id}"
            TxnRow(
                txn = t,
                showAccount = showAccount,
                selected = selected,
                onClick = remember(onOpen, t) { { onOpen(t) } }
            )
        }
    }
}
