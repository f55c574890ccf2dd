package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import app.ui.MaterialTheme
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.SrvInd

/** The operand chooser: a tab row over [PICK_TABS] and the content of the selected tab. */
@Composable
private fun OperandPickerContent(
    tab: MutableState<String?>,
    onDone: (Operand) -> Unit,
    catalog: List<IndInfo>,
    inf: IndInfo?,
    numText: MutableState<String>,
    chosen: MutableState<String?>,
    q: MutableState<String>,
    srv: State<List<SrvInd>>,
    cat: MutableState<String?>,
    kind: MutableState<String?>,
    pv: MutableState<Map<String, String>>,
    line: MutableIntState,
) {
    val t = tab
    Text(
        "Choose",
        modifier = Modifier.padding(bottom = SpacingScale.small),
        style = MaterialTheme.typography.titleMedium,
    )
    // A null or unknown tab value gives index -1 from indexOf, so no tab matches it.
    TabRow(PICK_TABS, PICK_TABS.indexOf(t.value), { i -> selectTab(i, t) })
    TabPages(PICK_TABS.indexOf(t.value)) {
        // The builder returns a composable lambda that is invoked straight away inside the page.
        BuildOperandPickerBody(onDone, catalog, inf, numText, chosen, q, srv, cat, kind, pv, line)()
    }
}

/**
 * i must be a valid index into PICK_TABS, or the lookup throws.
 */
private fun selectTab(i: Int, tab: MutableState<String?>) {
    tab.value = PICK_TABS[i]
}
