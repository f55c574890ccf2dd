/*
 * Maps a category label to an icon and a tint, matching known labels case-insensitively through
 * one table. Labels not in the table get the generic Category icon and a tint picked from a small
 * palette by the label's hash, so a given label always gets the same tint.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocalAtm
import androidx.compose.material.icons.outlined.LocalGroceryStore
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.Savings
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The glyph and tint of a category label; labels it does not know get a tint of their own. */
object CategoryLook {
    /**
     * Keys are lowercase, and both lookups lowercase the label first, so "Food" and "FOOD" match
     * "food".
     */
    private val looks = mapOf(
        "food" to (Icons.Outlined.Restaurant to Color(0xFFE0803A)),
        "groceries" to (Icons.Outlined.LocalGroceryStore to Color(0xFF4E9A5B)),
        "transport" to (Icons.Outlined.DirectionsCar to Color(0xFF3F7FD0)),
        "shopping" to (Icons.Outlined.ShoppingBag to Color(0xFFC2508E)),
        "bills" to (Icons.Outlined.Receipt to Color(0xFF7A63C9)),
        "entertainment" to (Icons.Outlined.Movie to Color(0xFFD04F4F)),
        "income" to (Icons.Outlined.Savings to Color(0xFF2E9E78)),
        "people" to (Icons.Outlined.Person to Color(0xFF3C98A8)),
        "cash" to (Icons.Outlined.LocalAtm to Color(0xFF8A7A3A)),
    )
    private val others = listOf(Color(0xFF6B7A99), Color(0xFF9A6B8F), Color(0xFF5E8F7A), Color(0xFF9A7D5E))

    fun icon(label: String): ImageVector = looks[label.lowercase()]?.first ?: Icons.Outlined.Category

    /**
     * "Other" and "Others" are compared exactly as given and get the first palette colour
     * directly. Any other unknown label is hashed, and floorMod keeps the index within 0..3 even
     * for a negative hashCode: -5 gives 3.
     */
    fun color(label: String): Color = looks[label.lowercase()]?.second
        ?: if (label == "Other" || label == "Others") Color(0xFF6B7A99) else others[Math.floorMod(label.lowercase().hashCode(), others.size)]
}
