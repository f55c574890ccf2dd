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
import design.Corners
import design.NumberText
import design.Sizes
import design.Spacing
import design.Theme
import design.pressable
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.serialization.json.JsonElement

@Composable
internal fun MacroTile(
    index: Int,
    onOpen: (String, String) -> Unit,
    tilesState: State<List<JsonElement>>,
) {
    val tiles by tilesState
    // Throws if index is outside MACROS.
    val macro = MACROS[index]
    // Match the quote by name, falling back to the tile at the same position.
    val tile = tiles.firstOrNull { it.str("name").equals(macro.label, ignoreCase = true) }
        ?: tiles.getOrNull(index)
    // A missing tile or non-numeric field leaves last or change null. Null last shows an ellipsis
    // and null change shows macro.note.
    val last = tile?.str("last")?.toDoubleOrNull()
    val change = tile?.str("changePct")?.toDoubleOrNull()
    // A missing change counts as zero, so the tile takes the up tint.
    val tint = (if ((change ?: 0.0) >= 0.0) UpC else DownC).copy(alpha = 0.16f)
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
            // The quote is narrowed to Float, keeping about seven significant digits.
            NumberText(
                last.toFloat(),
                style = Theme.current.type.value,
                format = { "%,.2f".format(it) },
            )
        }
        // Negative values carry their own minus sign, so only gains get "+", e.g. 1.234 gives "▲
        // +1.23%" and -0.5 gives "▼ -0.50%".
        Text(
            if (change == null) macro.note
            else (if (change >= 0.0) "\u25b2 +" else "\u25bc ") + "%.2f".format(change) + "%",
            color = if (change == null) Theme.current.textMuted else if (change >= 0.0) UpC else DownC,
            style = Theme.current.type.caption.merge(Kit.tabular),
        )
    }
}
