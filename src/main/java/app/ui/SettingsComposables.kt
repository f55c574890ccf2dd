/*
 * Provides small settings-screen widgets built on the app theme: a chip that opens a dropdown of
 * options, an animated numeric display, text labels in theme typography and colours, and keyboard
 * presets for numeric fields. The dropdown's open state is held with remember inside
 * DropdownField, so each instance opens and closes on its own. A selection is reported through
 * onSelect, and the menu closes after it.
 */
package app.ui

import app.ui.AppTheme.Chip

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// Keyboard for decimal number input.
val DecimalKeyboard: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)

// Keyboard for whole number input.
val NumberKeyboard: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)

@Composable
fun DropdownField(label: String, selected: String, options: List<String>, onSelect: (String) -> Unit, modifier: Modifier = Modifier, labelFormat: (String) -> String = { it }) {
    // This local open flag survives recomposition but resets if the field leaves composition.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        // The chip text is the formatted selection plus a down arrow, for example "High ▾".
        val display = buildString {
            append(labelFormat(selected))
            append(" ▾")
        }
        // The content description joins label and selection, for example "Quality, High", because
        // the chip text alone carries no label.
        Chip(display, false, { expanded.value = true }, contentDescription = label + ", " + labelFormat(selected))
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            shape = menuShape(),
            containerColor = menuContainerColor(),
            tonalElevation = 0.dp,
        ) {
            // Each item shows the formatted option but passes the raw option to onSelect, then
            // closes the menu.
            options.forEach<String> { option ->
                DropdownMenuItem(text = { Text(labelFormat(option)) }, onClick = {
                    onSelect(option)
                    expanded.value = false
                })
            }
        }
    }
}

@Composable
fun ProgressIndicator(value: Float, modifier: Modifier = Modifier, layout: TextStyle, color: Color = AppTheme.current().highlightColor, content: (Float) -> String) {
    // This starts at 0.0f, and the effect copies value in after composition and again each time
    // value changes, since value is its key.
    val shown = remember { mutableFloatStateOf(0.0f) }
    LaunchedEffect(value) {
        shown.floatValue = value
    }
    ComposeHelpers.AnimatedNumberText(value = shown.floatValue, modifier = modifier, style = layout, color = color, format = content)
}

@Composable
fun TextLabel(text: String, modifier: Modifier = Modifier, color: Color = AppTheme.current().secondaryColor) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = AppTheme.current().typography.caption,
    )
}

@Composable
fun SmallLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = AppTheme.current().linkColor,
        style = AppTheme.current().typography.label,
    )
}

@Composable
fun PlainLabel(text: String) {
    Text(
        text = text,
        style = AppTheme.current().typography.caption,
        color = AppTheme.current().secondaryColor,
    )
}

@Composable
fun HintLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        style = AppTheme.current().typography.body,
    )
}

/**
 * Applies the theme content padding as a horizontal inset on the given modifier.
 */
fun paddedModifier(modifier: Modifier): Modifier {
    return modifier.withHorizontalInset(contentPadding())
}
