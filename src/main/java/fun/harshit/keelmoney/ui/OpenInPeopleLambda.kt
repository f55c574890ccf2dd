/*
 * Shows a party's payment count and, only when personId is set, a row that tries to open that
 * person.
 */
package `fun`.harshit.keelmoney.ui

import android.content.Context
import androidx.compose.runtime.Composable
import app.ui.KeyedHandlers
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.Party

@Composable
internal fun PartyRows(party: Party, ctx: Context, snack: KeyedHandlers) {
    showCacheChip("Payments", value = party.count.toString())
    // The open row is left out entirely when personId is null.
    if (party.personId != null) {
        showCacheChip("Open in Keel People",
            leading = { CategoryTile("People") },
            showChevron = true,
            onClick = {
                if (!openPerson(ctx, party.personId)) {
                    // Reached only when openPerson returns false; the message is then handed to
                    // snack as a named handler.
                    snack.registerNamedHandler("Keel People is not installed", null, null)
                }
            })
    }
}
