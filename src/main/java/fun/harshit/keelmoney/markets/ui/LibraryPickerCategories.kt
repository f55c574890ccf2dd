/*
 * Shows one chip per distinct indicator category, sorted alphabetically, with the selected
 * category held in the state passed in, which the library list also reads to filter.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.SrvInd
import app.ui.*

class LibraryPickerCategories(private val all: List<SrvInd>, private val cat: MutableState<String?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val categories = all.map { it.category }.distinct().sorted()
        // Tapping the already selected chip sets the state to null, which means no category
        // filter.
        categories.forEach { c -> AppTheme.Chip(label = c, selected = cat.value == c, onClick = { cat.value = if (cat.value == c) null else c }) }
    }
}
