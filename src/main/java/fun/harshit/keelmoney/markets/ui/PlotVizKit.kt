package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import app.ui.AppTheme
import app.ui.Spacing
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PLine
import `fun`.harshit.keelmoney.markets.data.PSeries
import `fun`.harshit.keelmoney.markets.data.PTable

// Message plot: an ⓘ glyph (hidden from accessibility) followed by the message
@Composable fun PlotMsg(s: String, modifier: Modifier = Modifier, color: Color = AppTheme.current().hintColor) {
    Row(modifier.padding(vertical = Spacing.small), horizontalArrangement = Arrangement.spacedBy(Spacing.small), verticalAlignment = Alignment.CenterVertically) { val y = AppTheme.current().typography; Text("ⓘ", modifier = Modifier.clearAndSetSemantics { }, color = color, style = y.label); Text(s, color = color, style = AppTheme.current().typography.label) }
}

// Viz helpers
// Viz series palette from the theme's colours.
internal val VIZ_COLORS get() = AppTheme.current().let { listOf(it.primary, it.secondary, it.tertiary, it.positive, it.error, it.muted) }

// ─────────────────────────────────────────────────────────────────────────────
//  Shared viz data readers
// ─────────────────────────────────────────────────────────────────────────────

/** Category/value pairs: a labeled line's points, else each line's last value, or a table's first numeric column. */
internal fun plotCategories(data: PData): List<Pair<String, Double>> = when (data) {
    is PSeries -> {
        // Only the first labeled line is used. Any other lines are ignored.
        val cat = data.lines.firstOrNull { it.labels != null }
        if (cat != null) {
            // Labeled line: one point per label, NaN values dropped.
            cat.labels!!.zip(cat.ys.toList()).filter { !it.second.isNaN() }
        } else {
            // Each line's name is its category, and lines that are all NaN are skipped.
            data.lines.mapNotNull { l -> l.ys.lastOrNull { !it.isNaN() }?.let { Pair(l.name, it) } }
        }
    }
    is PTable -> {
        // First column after the label column whose first rows all parse as numbers ("%" and "," ignored).
        val vc = (1 until data.cols.size).firstOrNull { c -> data.rows.take(5).let { it.isEmpty() || it.all { r -> r.getOrNull(c)?.let { s -> s.replace("%", "").replace(",", "").toDoubleOrNull() } != null } } } ?: return emptyList()
        // Rows whose value cell is missing or fails to parse are dropped, and a missing label
        // becomes "".
        data.rows.mapNotNull { r -> r.getOrNull(vc)?.let { s -> s.replace("%", "").replace(",", "").toDoubleOrNull() }?.let { Pair(r.getOrNull(0) ?: "", it) } }
    }
    else -> emptyList()
}

/** Lines of a series that have at least one non-NaN value. */
internal fun plotLines(data: PData): List<PLine> =
    (data as? PSeries)?.lines.orEmpty().filter { it.ys.any { v -> !v.isNaN() } }

/**
 * For example, " net_income" becomes "net income".
 */
internal fun plotWords(name: String): String = name.replace('_', ' ').trim()
