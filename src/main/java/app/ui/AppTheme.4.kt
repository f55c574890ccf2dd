package app.ui

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

object AppTheme {
    lateinit var context: Context

    // Filled text field with an animated border, optional clear button, password toggle
    // and a supporting text line below it.
    @Composable
    fun DsTextField(
        value: String,
        onValueChange: (String) -> Unit,
        modifier: Modifier,
        label: String? = null,
        placeholder: String? = null,
        leadingText: String? = null,
        leadingIcon: (@Composable () -> Unit)? = null,
        trailingIcon: (@Composable () -> Unit)? = null,
        singleLine: Boolean = false,
        minLines: Int = 1,
        maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        keyboardActions: KeyboardActions = KeyboardActions.Default,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        isError: Boolean = false,
        supportingText: String? = null,
        isPassword: Boolean = false,
        isNumber: Boolean = false,
        showClear: Boolean = true,
        shape: Shape = DsShapes.field(),
    ) {
        // The same source is handed to TextField, so focus changes there drive the border width
        // and colour here.
        val interactionSource = remember { MutableInteractionSource() }
        val focused by interactionSource.collectIsFocusedAsState()
        // Remembered per field, so each password field starts hidden and keeps its own toggle
        // across recompositions.
        var passwordVisible by remember { mutableStateOf(false) }

        // A plain text keyboard is switched to the password or number keyboard.
        val effectiveKeyboardOptions = when {
            // Only the default Text type is replaced, so a caller's explicit keyboard type is
            // kept; when both flags are set, Password wins over Number.
            isPassword && keyboardOptions.keyboardType == KeyboardType.Text ->
                keyboardOptions.copy(keyboardType = KeyboardType.Password)
            isNumber && keyboardOptions.keyboardType == KeyboardType.Text ->
                keyboardOptions.copy(keyboardType = KeyboardType.Number)
            else -> keyboardOptions
        }
        // While the password is hidden, the caller's visualTransformation is ignored; it applies
        // again once the toggle reveals the text.
        val effectiveTransformation =
            if (isPassword && !passwordVisible) PasswordVisualTransformation() else visualTransformation

        // Error outranks focus, so an errored field keeps the error edge while focused.
        val edgeTarget = if (isError) {
            DsTokens.current().error
        } else {
            if (focused) DsTokens.current().accent else DsTokens.current().outline
        }
        // The edge colour fades over 120 ms when focus or error state changes.
        val edgeColor by animateColorAsState(
            targetValue = edgeTarget,
            animationSpec = DsMotion.tween(120),
            label = "dsFieldEdge",
        )

        // Clear is hidden for password fields, for empty values, and whenever editing is not
        // possible.
        val clearVisible = showClear && enabled && !readOnly && !isPassword && value.isNotEmpty()
        // The trailing slot gets null when there is nothing to show, so TextField reserves no
        // space for an icon.
        val hasTrailing = trailingIcon != null || clearVisible || isPassword

        // The error semantics sit on the Column, which wraps both the field and the supporting
        // line.
        Column(
            modifier = modifier.semantics(mergeDescendants = false) {
                // The supporting text is exposed as the accessibility error only when both isError
                // is set and a message exists.
                if (isError && supportingText != null) error(supportingText)
            },
        ) {
            // supportingText is passed as null here and drawn by this Column below, so its padding
            // and colour stay under this component's control.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = DsDimens.fieldMinHeight)
                    .border(
                        width = if (!focused && !isError) DsBorders.thin else DsBorders.thick,
                        color = edgeColor,
                        shape = shape,
                    ),
                enabled = enabled,
                readOnly = readOnly,
                textStyle = DsTokens.current().type.body,
                label = label?.let { { Text(it) } },
                placeholder = placeholder?.let { { Text(it) } },
                leadingIcon = leadingIcon ?: leadingText?.let { { Text(it) } },
                trailingIcon = if (!hasTrailing) null else {
                    {
                        when {
                            // The password toggle outranks the other trailing content, so with
                            // isPassword set a caller's trailingIcon is never shown.
                            isPassword -> IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                Icon(
                                    imageVector = if (passwordVisible) Icons.Outlined.Lock else Icons.Filled.Lock,
                                    contentDescription = null,
                                )
                            }
                            // Clearing only reports an empty string through onValueChange; the
                            // field shows it once the caller passes the new value back.
                            clearVisible -> IconButton(onClick = { onValueChange("") }) {
                                Icon(imageVector = Icons.Filled.Clear, contentDescription = null)
                            }
                            else -> trailingIcon?.invoke()
                        }
                    }
                },
                prefix = null,
                suffix = null,
                supportingText = null,
                isError = isError,
                visualTransformation = effectiveTransformation,
                keyboardOptions = effectiveKeyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = maxLines,
                minLines = minLines,
                interactionSource = interactionSource,
                shape = shape,
                // Indicators are transparent; the border above draws the edge.
                colors = TextFieldDefaults.colors(
                    focusedTextColor = DsTokens.current().text,
                    unfocusedTextColor = DsTokens.current().text,
                    disabledTextColor = DsTokens.current().muted,
                    errorTextColor = DsTokens.current().text,
                    focusedContainerColor = getBlendedSurfaceColor(0.75f),
                    unfocusedContainerColor = getBlendedSurfaceColor(0.55f),
                    disabledContainerColor = getBlendedSurfaceColor(0.3f),
                    errorContainerColor = DsTokens.current().error.copy(alpha = 0.1f),
                    cursorColor = DsTokens.current().accent,
                    errorCursorColor = DsTokens.current().error,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent,
                    focusedLabelColor = DsTokens.current().accent,
                    unfocusedLabelColor = DsTokens.current().muted,
                    disabledLabelColor = DsTokens.current().muted,
                    errorLabelColor = DsTokens.current().error,
                    focusedPlaceholderColor = DsTokens.current().muted,
                    unfocusedPlaceholderColor = DsTokens.current().muted,
                    errorPlaceholderColor = DsTokens.current().muted,
                    focusedLeadingIconColor = DsTokens.current().muted,
                    unfocusedLeadingIconColor = DsTokens.current().muted,
                    errorLeadingIconColor = DsTokens.current().error,
                    focusedTrailingIconColor = DsTokens.current().muted,
                    unfocusedTrailingIconColor = DsTokens.current().muted,
                    errorTrailingIconColor = DsTokens.current().error,
                ),
            )
            // A non-null empty string still adds the padded line below the field.
            if (supportingText != null) {
                Text(
                    text = supportingText,
                    modifier = Modifier.padding(start = DsSpacing.supportStart(), top = DsSpacing.supportTop()),
                    color = if (isError) DsTokens.current().error else DsTokens.current().muted,
                    style = DsTokens.current().type.caption,
                )
            }
        }
    }

    fun getDividerColor(): Color {
        return DsTokens.current().divider
    }
}
