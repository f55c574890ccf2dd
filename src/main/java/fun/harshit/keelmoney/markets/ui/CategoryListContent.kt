/*
 * Renders a clear chip plus one toggle chip per distinct category in the srv list, all reading and
 * writing the shared cat state that filters the picker's server list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import `fun`.harshit.keelmoney.markets.data.SrvInd
import app.ui.AppTheme.Chip
import app.ui.*

/** The category chips over the scraped strategy list; "All" clears the filter. */
@Composable
internal fun CategoryListContent(cat: MutableState<String?>, srv: State<List<SrvInd>>) {
    val s = cat

    Chip(
        onClick = { clearCategory(s) },
        label = "All",
        selected = s.value == null,
    )

    // toSet keeps first-seen order, so the chips follow list order with each category shown once.
    srv.value.map { it.category }.toSet().toList().forEach { c ->
        Chip(
            onClick = { cat.value = if (cat.value == c) null else c },
            label = c,
            selected = s.value == c,
        )
    }
}

private fun clearCategory(cat: MutableState<String?>) {
    cat.value = null
}
