/*
 * Renders one macro tile for MACROS[index]. It looks up that item's quote in the shared tile list
 * and shows the label, the animated last value and the signed percentage change. Colours and the
 * background tint follow the sign of the change, and tapping the tile passes the item's market and
 * symbol to onOpen.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import app.ui.AppShapes
import app.ui.AppShapes as Corners
import app.ui.AppTheme
import app.ui.AppTheme.pressable
import app.ui.ComposeHelpers.AnimatedNumberText as NumberText
import app.ui.Sizes
import app.ui.Spacing
import app.ui.ThemeState
import app.ui.TypographyScale
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.serialization.json.JsonElement

// The theme and size names this tile reads, on the kit's own model.
private val Theme get() = AppTheme
private val AppTheme.current get() = current()
private val ThemeState.type get() = typography
private val TypographyScale.value get() = heading
private val AppShapes.tile get() = medium
private val Sizes.tileMin get() = rowMinHeight
private val Spacing.sm get() = small

@Composable
internal fun MacroTile(
    index: Int,
    onOpen: (String, String) -> Unit,
    tilesState: State<List<JsonElement>>,
) {
    // The list is read during composition, so each new list recomposes the tile.
    val tiles by tilesState
    // index must be a valid position in MACROS, or this lookup throws.
    val macro = MACROS[index]
    // Match the quote by name, falling back to the tile at the same position.
    val tile = tiles.firstOrNull { it.str("name").equals(macro.label, ignoreCase = true) }
        ?: tiles.getOrNull(index)
    // A missing or non-numeric field becomes null, which selects the placeholder branches below.
    val last = tile?.str("last")?.toDoubleOrNull()
    val change = tile?.str("changePct")?.toDoubleOrNull()
    // A missing change counts as zero, so the tile gets the up tint at 16 percent alpha.
    val tint = (if ((change ?: 0.0) >= 0.0) upC else downC).copy(alpha = 0.16f)
    Column(
        Modifier
            .fillMaxSize()
            .heightIn(min = Sizes.tileMin)
            .background(tint, Corners.tile)
            .pressable(onClick = { onOpen(macro.market, macro.symbol) }, shape = Corners.tile)
            .padding(Spacing.sm)
    ) {
        Text(macro.label, maxLines = 2, style = Theme.current.type.label)
        if (last == null) {
            Text("\u2026", style = Theme.current.type.value)
        } else {
            // Grouped to two decimals, for example 12345.678 shows as "12,345.68".
            NumberText(
                last.toFloat(),
                style = Theme.current.type.value,
                format = { "%,.2f".format(it) },
            )
        }
        // Without a change the tile shows the item's note. Otherwise 1.234 shows the up marker
        // with "+1.23%", and -0.5 shows the down marker with "-0.50%", where the minus comes from
        // the number's own formatting.
        Text(
            if (change == null) macro.note
            else (if (change >= 0.0) "\u25b2 +" else "\u25bc ") + "%.2f".format(change) + "%",
            color = if (change == null) Theme.current.textSecondary else if (change >= 0.0) upC else downC,
            style = Theme.current.type.caption.merge(Kit.tabular),
        )
    }
}
