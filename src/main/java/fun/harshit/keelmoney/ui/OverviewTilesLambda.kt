package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.IconSets
import app.ui.ScreenDimens
import app.ui.SpacingScale
import app.ui.colors
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.MonthStats

/** The stat tiles beneath the hero: money received, the net, the number of payments and,
 *  when there is one, the single biggest category. */
@Composable
internal fun OverviewTiles(s: MonthStats) {
    // The first category is shown as the biggest, so categories must be ordered largest first; an
    // empty list gives null and no Biggest tile.
    val big = s.categories.firstOrNull()
    TileGrid(buildList {
        add(Tile(IconSets.transfer.alternate(), colors().income, "Received", Money.rupees(s.received),
            colors().income))
        // A negative net turns red and gains a hint line; zero or positive uses plain text colour
        // with no hint.
        add(Tile(IconSets.balance.primary(), colors().accent, "Net",
            Money.rupees(s.net), if (s.net < 0) colors().negative else colors().text,
            if (s.net < 0) "More went out than came in" else null))
        add(Tile(IconSets.payments.primary(), colors().accent, "Payments", s.count.toString()))
        // The share is against money spent, not received.
        if (big != null) add(
            Tile(CategoryLook.icon(big.label), CategoryLook.color(big.label), "Biggest",
                big.label, colors().text,
                "${Money.rupees(big.amount)}, ${pct(big.amount, s.spent)}"))
    }, Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = SpacingScale.sectionGap()))
}
