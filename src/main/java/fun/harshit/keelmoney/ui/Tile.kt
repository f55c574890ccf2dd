/*
 * Holds the icon, colours and text for one tile. valueColor defaults to the theme's text colour,
 * read when the tile is built.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.AppTheme

internal class Tile(
    val icon: ImageVector, val color: Color, val label: String, val value: String,
    val valueColor: Color = AppTheme.current().text,
    val sub: String? = null,
)
