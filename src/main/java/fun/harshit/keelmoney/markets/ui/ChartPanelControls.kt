package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import `fun`.harshit.keelmoney.markets.MarketsStore
import app.ui.AppIcons.getIcon as iconByName
import app.ui.AppTheme.Banner
import app.ui.AppTheme.Chip as InputChip
import app.ui.AppTheme.current as appTheme

/**
 * Control row of the chart panel: the "visible of total" counter, the zoom-out/zoom-in
 * buttons, the pan-back/pan-forward buttons, and the Latest/All presets. The click
 * handlers are the functions of the companion object below.
 */
internal class ChartPanelControls(
    private val visC: Int,
    private val n: Int,
    private val store: MarketsStore,
    private val sfx: String,
    private val visState: MutableState<Int>,
    private val shiftState: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("$visC of $n", color = appTheme().contentColor, maxLines = 1, softWrap = false, style = appTheme().typography.body.merge(Kit.tabular))
        // The handler is rebuilt only when store or sfx change, so the button keeps the same
        // onClick across recompositions; visState is captured from this instance.
        val zoomOutAction = remember(store, sfx) { { zoomOut(store, sfx, visState) } }
        Banner(onClick = zoomOutAction, label = "Zoom out", color = appTheme().contentColor, icon = iconByName("Remove") ?: Icons.Rounded.Remove)
        val zoomInAction = remember(store, sfx) { { zoomIn(store, sfx, visState) } }
        Banner(onClick = zoomInAction, label = "Zoom in", color = appTheme().contentColor, icon = Icons.Rounded.Add)
        // Keyed on visC and n because the pan step comes from the captured visC. Without the keys
        // a click would step by a stale count after a zoom.
        val panBackAction = remember(visC, n) { { panBack(visC, n, shiftState, visState) } }
        Banner(onClick = panBackAction, label = "Pan back in time", color = appTheme().contentColor, icon = iconByName("ChevronLeft") ?: Icons.AutoMirrored.Rounded.KeyboardArrowLeft)
        val panForwardAction = remember(visC, n) { { panForward(visC, n, shiftState, visState) } }
        Banner(onClick = panForwardAction, label = "Pan forward in time", color = appTheme().contentColor, icon = Icons.AutoMirrored.Rounded.KeyboardArrowRight)
        // Needs nothing but shiftState, so the handler is built once.
        val latestAction = remember { { resetShift(shiftState) } }
        InputChip(label = "Latest", selected = false, onClick = latestAction)
        // "All" shows every point (visible count = n). Keyed on n so the preset follows the
        // current series size.
        val allAction = remember(n, store, sfx) { { setVisibleCount(n, store, sfx, visState, shiftState) } }
        InputChip(label = "All", selected = false, onClick = allAction)
    }

    internal companion object {
        /** Zoom out: scale the visible count up by 1.4. */
        fun zoomOut(
            store: MarketsStore,
            sfx: String,
            visState: MutableState<Int>,
        ) {
            // 7/5 and 5/7 are reciprocals, so zooming out and then in aims back at the same count.
            zoom(store, sfx, visState, 7f / 5f)
        }

        /** Zoom in: scale the visible count down by 1 / 1.4. */
        fun zoomIn(
            store: MarketsStore,
            sfx: String,
            visState: MutableState<Int>,
        ) {
            zoom(store, sfx, visState, 5f / 7f)
        }

        /** Pan back in time by a quarter of the visible count (at least 1). */
        fun panBack(
            vis: Int,
            n: Int,
            shiftState: MutableState<Int>,
            visState: MutableState<Int>,
        ) {
            // Step is a quarter of the window, never zero: vis 10 moves by 2, and vis 3 gives 3/4
            // = 0, raised to 1. A positive step pans back.
            pan(shiftState, visState, maxOf(1, vis / 4), n)
        }

        /** Pan forward in time by a quarter of the visible count (at least 1). */
        fun panForward(
            vis: Int,
            n: Int,
            shiftState: MutableState<Int>,
            visState: MutableState<Int>,
        ) {
            pan(shiftState, visState, -maxOf(1, vis / 4), n)
        }

        /** Set the visible-count preset and persist it. */
        fun setVisibleCount(
            to: Int,
            store: MarketsStore,
            sfx: String,
            visState: MutableState<Int>,
            shiftState: MutableState<Int>,
        ) {
            visState.value = to
            resetShift(shiftState)
            // Stored under "mk_vis" plus sfx, so each sfx keeps its own preset.
            store.kvPut("mk_vis$sfx", visState.value.toString())
        }

        /** Jump back to the latest window. */
        fun resetShift(shiftState: MutableState<Int>) {
            shiftState.value = 0
        }
    }
}
