/*
 * Renders the leg filter row: a fixed "All" chip, then one chip per leg in list order. A chip
 * shows as selected when selectedLeg equals its key, and a tap passes that key to onLeg.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import app.ui.*

/** Body of the LegTabs row: an "All" chip followed by one chip per leg. */
class LegTabsContent(
    private val selectedLeg: String,
    private val onLeg: (String) -> Unit,
    private val legs: List<PaperLeg>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The literal "all" is the key for no single leg, so the caller must pass back "all" as
        // selectedLeg to keep this chip lit.
        AppTheme.Chip(label = "All", selected = selectedLeg == "all", onClick = { onLeg("all") })
        for (leg in legs) {
            AppTheme.Chip(
                label = legChip(leg),
                selected = selectedLeg == leg.symbol,
                onClick = { onLeg(leg.symbol) },
                dotColor = legColor(leg),
            )
        }
    }
}
