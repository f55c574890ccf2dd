package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import app.ui.ComposeHelpers.MenuEntry
import app.ui.ComposeHelpers.drawInputField
import `fun`.harshit.keelmoney.markets.data.SrvInd

@Composable
internal fun IndChooser(
    cat: List<SrvInd>,
    query: MutableState<String>,
    onChange: (String, List<String>) -> Unit,
    open: MutableState<Boolean>,
) = Column {
    // Search field, then up to eight indicators whose title or name matches the
    // query; picking one passes its default params and closes the chooser.
    drawInputField(query.value, { query.value = it }, Modifier.fillMaxWidth(), "Search indicators", null, false)
    // A blank query keeps every indicator. Matching ignores case on title or name, and take(8)
    // runs after filtering, so catalogue order decides which eight appear.
    cat.filter { q -> query.value.isBlank() || q.title.contains(query.value, ignoreCase = true) || q.name.contains(query.value, ignoreCase = true) }
        .take(8)
        .forEach { q ->
            key(q.name) {
                // Defaults are sent as one formatted string per param, in param order.
                MenuEntry(title = q.title, subtitle = q.category, onClick = { onChange(q.name, q.params.map { fmtNum(it.default) }); open.value = false })
            }
        }
}
