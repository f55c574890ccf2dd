/*
 * Lays out one row of tiles so that each cell, whether tile or gap, takes an equal share of the
 * width. Tapping a tile passes that tile's key to onOpen.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.ComposeHelpers.NumberBadgeCard as IconTile
import app.ui.Spacing.small as sectionSpacing

/**
 * The contents of one fixed-width row of tiles.
 * Equal-weight cells fill the row's width; trailing slots pad out short rows.
 */
internal class MarketsTileRowContent(
    private val row: List<MarketsTile>,
    private val cols: Int,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(sectionSpacing),
        ) {
            row.forEach { tile ->
                IconTile(tile.icon, tile.label, { onOpen(tile.key) }, Modifier.weight(1f))
            }
            // Pads a short row with empty weighted spacers so its tiles keep the same width as in
            // full rows. With cols 4 and three tiles, one spacer fills the fourth slot. repeat
            // does nothing for zero or a negative count, so a row longer than cols just splits the
            // width more ways.
            repeat(cols - row.size) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
