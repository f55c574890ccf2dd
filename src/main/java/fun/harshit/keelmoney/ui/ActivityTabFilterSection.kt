/*
 * Draws the activity filter controls: three direction chips plus category and account dropdowns.
 * Each control writes straight into a MutableState owned by the caller, so a new selection
 * recomposes every reader of those states.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.ui.AppTheme.Chip
import app.ui.DropdownField
import app.ui.SpacingScale
import app.ui.AppTheme.ThemedContainer

internal class ActivityTabFilterSection(
    private val margin: Dp,
    private val dir: MutableState<String>,
    private val cats: List<String>,
    private val cat: MutableState<String>,
    private val accts: List<String>,
    private val acct: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ThemedContainer(Modifier.padding(horizontal = margin, vertical = SpacingScale.getSpacingE())) {
            // dir holds one of the codes "all", "out" or "in". A chip shows as selected only when
            // dir equals its code exactly, so any other value leaves all three chips unselected.
            Chip("All", dir.value == "all", { dir.value = "all" })
            Chip("Spent", dir.value == "out", { dir.value = "out" })
            Chip("Received", dir.value == "in", { dir.value = "in" })
            // The options come from cats and accts as given, and picking one stores that string in
            // cat or acct.
            DropdownField("Category", cat.value, cats, { cat.value = it })
            DropdownField("Account", acct.value, accts, { acct.value = it })
        }
    }
}
