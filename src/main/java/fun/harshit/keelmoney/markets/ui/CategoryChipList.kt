/*
 * Shows an "Add" label and one chip per CATS entry. Tapping a chip toggles the shared category,
 * except that "Library" sets the picker flag instead.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip as PillChip
import app.ui.SmallLabel as SectionLabel
import app.ui.*

class CategoryChipList(
    private val cat: MutableState<String?>,
    private val picker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        SectionLabel("Add")
        for (c in CATS) {
            PillChip(
                c,
                selected = cat.value == c,
                onClick = { selectCategory(picker, cat, c) },
            )
        }
    }

    companion object {
        private fun setLibraryFlag(picker: MutableState<Boolean>, flag: Boolean) {
            picker.value = flag
        }

        private fun setCategory(cat: MutableState<String?>, category: String?) {
            cat.value = category
        }

        private fun selectCategory(
            picker: MutableState<Boolean>,
            cat: MutableState<String?>,
            c: String,
        ) {
            // "Library" is never stored as the category, so its chip never shows as selected.
            if (c == "Library") {
                setLibraryFlag(picker, true)
                setCategory(cat, null)
            } else {
                // Tapping the chip that is already selected clears the category. For example, with
                // "X" selected, tapping "X" gives null, while tapping "Y" gives "Y".
                setCategory(cat, if (cat.value == c) null else c)
            }
        }
    }
}
