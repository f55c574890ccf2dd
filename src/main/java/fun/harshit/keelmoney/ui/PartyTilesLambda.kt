package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.IconSets
import app.ui.ScreenDimens
import app.ui.SpacingScale
import app.ui.colors
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Party

/** You paid / paid you, kept as two numbers. */
@Composable
internal fun PartyTiles(party: Party) {
    TileGrid(buildList {
        // Paid and received stay separate numbers and are never netted into one.
        add(Tile(IconSets.transfer.primary(), colors().accent, "You paid", Money.rupees(party.paid)))
        // Only a positive received amount uses the income colour; zero uses plain text colour.
        add(Tile(IconSets.transfer.alternate(), colors().income, "Paid you",
            Money.rupees(party.received),
            if (party.received > 0) colors().income else colors().text))
    }, Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = SpacingScale.sectionGap()))
}
