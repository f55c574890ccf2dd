/*
 * Shows two tiles for a party: the total you paid and the total they paid you, laid out by
 * TileGrid with shared padding. Only the "Paid you" value changes colour, based on its amount.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.Spacing
import app.ui.ScreenDimens
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Party

/** You paid / paid you, kept as two numbers. */
@Composable
internal fun PartyTiles(party: Party) {
    TileGrid(buildList {
        add(Tile(AppIcons.sent, AppTheme.current().accent, "You paid", Money.rupees(party.paid)))
        // Only a received amount above zero uses the positive colour; zero or less falls back to
        // the text colour.
        add(Tile(AppIcons.received, AppTheme.current().positive, "Paid you",
            Money.rupees(party.received),
            if (party.received > 0) AppTheme.current().positive else AppTheme.current().text))
    }, Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = Spacing.gap))
}
