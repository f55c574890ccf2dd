/*
 * Builds the month overview tiles and lays them out with TileGrid under shared padding. Received,
 * Net and Payments tiles are always added. A fourth "Biggest" tile appears only when categories
 * has an entry, giving three or four tiles.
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
import `fun`.harshit.keelmoney.data.MonthStats

/** The stat tiles beneath the hero: money received, the net, the number of payments and,
 *  when there is one, the single biggest category. */
@Composable
internal fun OverviewTiles(s: MonthStats) {
    // The first category is treated as the biggest, so this relies on the order of s.categories.
    // If the list is empty, big is null and no Biggest tile is added.
    val big = s.categories.firstOrNull()
    TileGrid(buildList {
        add(Tile(AppIcons.received, AppTheme.current().positive, "Received", Money.rupees(s.received),
            AppTheme.current().positive))
        // A negative net switches to the negative colour and adds a note. For example, net -500
        // shows in red with "More went out than came in". Zero or positive uses the text colour
        // and no note.
        add(Tile(AppIcons.balance, AppTheme.current().accent, "Net",
            Money.rupees(s.net), if (s.net < 0) AppTheme.current().negative else AppTheme.current().text,
            if (s.net < 0) "More went out than came in" else null))
        add(Tile(AppIcons.payments, AppTheme.current().accent, "Payments", s.count.toString()))
        // The subtitle joins the rupee amount with its share of s.spent, separated by a comma.
        if (big != null) add(
            Tile(CategoryLook.icon(big.label), CategoryLook.color(big.label), "Biggest",
                big.label, AppTheme.current().text,
                "${Money.rupees(big.amount)}, ${pct(big.amount, s.spent)}"))
    }, Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = Spacing.gap))
}
