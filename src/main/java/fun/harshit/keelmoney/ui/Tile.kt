package `fun`.harshit.keelmoney.ui

import androidx.compose.ui.graphics.Color
import design.Palette
import k0.g_2

/**
 * valueColor defaults to the palette text color, read when a Tile is built without it. sub is
 * optional.
 */
private class Tile(
    val icon: g_2, val color: Color, val label: String, val value: String,
    val valueColor: Color = Palette.colors().text,
    val sub: String? = null,
)
