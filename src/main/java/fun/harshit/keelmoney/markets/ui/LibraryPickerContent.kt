/*
 * Builds the indicator picker panel: a title, an error or loading placeholder, a search field,
 * category chips and a scrollable list of matches. Search text and category live in the states
 * passed in, so each edit recomposes the filtered list. Picking an entry hands its name and a map
 * from each parameter name to its default text to the callback.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.SpacingScale
import app.ui.AppTheme as ThemeTokens
import `fun`.harshit.keelmoney.markets.data.SrvInd
import `fun`.harshit.keelmoney.markets.data.SrvParam
import app.ui.*

class LibraryPickerContent(private val list: MutableState<List<SrvInd>?>, private val err: MutableState<String>, private val q: MutableState<String>, private val cat: MutableState<String?>, private val onPick: (String, Map<String, String>) -> Unit) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The count suffix appears only after the list has loaded; while the list is null the
        // title has no count.
        Text(text = "Indicator library" + (list.value?.let { " (" + it.size + ")" } ?: ""), modifier = Modifier.padding(bottom = SpacingScale.spacingC), style = ThemeTokens.current().typography.sectionTitle)
        Column(verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingC), horizontalAlignment = Alignment.Start) {
            if (!err.value.isBlank()) ComposeHelpers.ErrorState(message = err.value, title = "Library unavailable")
            // The shimmer shows only while loading with no error, so a failed load shows the error
            // alone.
            if (list.value == null && err.value.isBlank()) ComposeHelpers.renderShimmerBarList(barCount = 4, barHeightDp = 48.dp)
            val all = list.value ?: emptyList()
            ComposeHelpers.drawInputField(value = q.value, onValueChange = { q.value = it.take(30) }, modifier = Modifier.fillMaxWidth(1.0F), placeholder = "Search, for example stochastic, squeeze, vwap", null, false)
            AppTheme.ThemedContainer(content = { LibraryPickerCategories(all = all, cat = cat).invoke(this) })
            // An indicator is dropped if a category is chosen and its category differs, or if the
            // search is non-blank and is not found, ignoring case, in its name, title and
            // description joined by spaces; for example, the query vwap keeps any indicator whose
            // name, title or description contains vwap.
            val filtered = all.filterNot { i: SrvInd -> (cat.value != null && i.category != cat.value) || (!q.value.isBlank() && !(i.name + " " + i.title + " " + i.description).contains(q.value, ignoreCase = true)) }
            Column(modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Only the first 80 matches are drawn, and keying by name keeps each entry's
                // composition tied to its indicator as the filter changes.
                filtered.take(80).forEach { i: SrvInd ->
                    key(i.name) {
                        ComposeHelpers.MenuEntry(title = i.title + "  ·  " + i.name, subtitle = i.description.take(110).takeIf { it.isNotBlank() }, onClick = { onPick(i.name, i.params.associate { p: SrvParam -> p.name to p.defaultText }) })
                    }
                }
                // With 95 matches, this reads "…and 15 more."
                if (filtered.size > 80) TextLabel(text = "…and " + (filtered.size - 80) + " more. Search to narrow it down.", modifier = Modifier.padding(top = SpacingScale.spacingC))
            }
        }
    }
}
