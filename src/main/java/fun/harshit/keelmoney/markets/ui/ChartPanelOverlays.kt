package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import `fun`.harshit.keelmoney.markets.data.Line
import app.ui.AppTheme.current as appTheme

/**
 * Legend of the chart panel: one [Text] per overlay line, showing its name and its price
 * at the selected index [idxSel], drawn in the line's own color.
 */
internal class ChartPanelOverlays(
    private val overlays: List<Line>,
    private val srvOver: List<Line>,
    private val idxSel: Int
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Server lines come first, so they lead the legend, followed by local overlays.
        val allOv = srvOver + overlays
        allOv.forEach { ln ->
            val v = lastOf(ln, idxSel)
            Text(ln.name + " " + price(v),
                color = Color(ln.color),
                style = appTheme().typography.body.merge(Kit.tabular))
        }
    }
}
