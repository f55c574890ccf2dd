/*
 * Shows action chips for one transaction. The first chip passes "m:" plus t.key to c.select. The
 * second chip appears only when the transaction has a personId.
 */
package `fun`.harshit.keelmoney.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.KeyedHandlers
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.Txn

internal class TxnDetailActions(
    private val t: Txn,
    private val c: MoneyCtx,
    private val ctx: Context,
    private val snack: KeyedHandlers,
) {
    @Composable
    operator fun invoke() {
        showCacheChip(
            title = "All with ${t.title}",
            leading = { Icon(Icons.Outlined.Search, contentDescription = null) },
            showChevron = true,
            onClick = remember(c, t) { { c.select("m:${t.key}") } },
            maxLines = 1,
        )
        if (t.personId != null) {
            showCacheChip(
                title = "Open person",
                leading = { Icon(Icons.Outlined.Person, contentDescription = null) },
                showChevron = true,
                onClick = remember(ctx, t, snack) { {
                    // When openPerson returns false, the not-installed message goes to
                    // snack.registerNamedHandler with both other arguments null.
                    if (!openPerson(ctx, t.personId)) {
                        snack.registerNamedHandler("Keel People is not installed", null, null)
                    }
                } }
            )
        }
    }
}
