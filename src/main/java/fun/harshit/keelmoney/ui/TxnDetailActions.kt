package `fun`.harshit.keelmoney.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.KeyedHandlers
import design.ShowCacheChip
import `fun`.harshit.keelmoney.data.Txn

private class TxnDetailActions(
    private val t: Txn,
    private val c: MoneyCtx,
    private val ctx: Context,
    private val snack: KeyedHandlers,
) {
    @Composable
    operator fun invoke() {
        ShowCacheChip(
            label = "All with ${t.title}",
            icon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            showArrow = true,
            onClick = remember(c, t) { { c.select("m:${t.key}") } },
            maxLines = 1,
        )
        // The person chip is offered only when the transaction has a person.
        if (t.personId != null) {
            ShowCacheChip(
                label = "Open person",
                icon = { Icon(Icons.Outlined.Person, contentDescription = null) },
                showArrow = true,
                onClick = remember(ctx, t, snack) { {
                    // When openPerson returns false, the person could not be opened and a message
                    // is shown through snack instead.
                    if (!openPerson(ctx, t.personId)) {
                        snack.registerNamedHandler("Keel People is not installed", null, null)
                    }
                } }
            )
        }
    }
}
