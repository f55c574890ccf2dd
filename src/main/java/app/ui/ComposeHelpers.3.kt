package app.ui

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay

// Shared Compose helper functions and the application context.
object ComposeHelpers {
    /**
     * Stays null until assigned, so readers must handle null.
     */
    var appContext: Context? = null

    // Title and value stacked in a column, an optional subtitle with a trend arrow,
    // and an optional swatch list beside them
    @Composable
    fun drawTitledList(title: String, itemCount: String, modifier: Modifier = Modifier, subtitle: String? = null, isAscending: Boolean? = null, items: List<Long>? = null, valueColor: Color = appTheme.primary) {
        Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(itemSpacing), verticalAlignment = Alignment.Bottom) {
            // fill = false lets the column shrink to its text instead of taking all the space,
            // while still leaving the swatch list its width; long text ellipsizes.
            Column(modifier = Modifier.weight(1f, fill = false), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = title, color = appTheme.onSurface, overflow = TextOverflow.Ellipsis, maxLines = 1, style = appTheme.typography.bodyLarge)
                Text(text = itemCount, color = valueColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = appTheme.typography.labelSmall.merge(getHeadlineStyle()))
                subtitle?.let {
                    // A null isAscending means no trend: neutral colour and no arrow.
                    val subtitleColor = when (isAscending) {
                        true -> appTheme.positive
                        false -> appTheme.negative
                        null -> appTheme.onSurface
                    }
                    val sortIndicator = when (isAscending) {
                        true -> "▲ "
                        false -> "▼ "
                        null -> ""
                    }
                    Text(text = sortIndicator + it, color = subtitleColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = appTheme.typography.bodyLarge.merge(getHeadlineStyle()))
                }
            }
            items?.let {
                // Swatches fall back to the secondary colour when there is no trend.
                val swatchColor = when (isAscending) {
                    false -> appTheme.negative
                    true -> appTheme.positive
                    null -> appTheme.secondary
                }
                ColorSwatchList(it, swatchColor, null)
            }
        }
    }

    // Panel with a looping progress animation; tapping it starts a run that ends in onClick
    @Composable
    fun drawWeightedPanel(
        item: d0.g_2,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        title: String,
        titleContent: (@Composable (Any) -> Unit)? = null,
        progress: Float = 0.62f,
        background: @Composable () -> Unit
    ) {
        val animationProgress = remember { Animatable(0f) }
        val dragOffset = remember { mutableFloatStateOf(0f) }
        var isRunning by remember { mutableStateOf(false) }
        // Idle loop for as long as the panel is composed: wait 2 s, drop to 0 over 100 ms, then
        // fill to 1 linearly over 4 s.
        LaunchedEffect(Unit) {
            while (true) {
                delay(2000)
                animationProgress.animateTo(0f, animationSpec = tween(100))
                animationProgress.animateTo(1f, animationSpec = tween(4000, easing = LinearEasing))
            }
        }
        // Keyed on isRunning, so it fires only when the flag changes to true. The first argument
        // to Q0.f_2.h sets it back to false; without that reset, later taps would set true again
        // and not relaunch this effect.
        LaunchedEffect(isRunning) {
            if (isRunning) {
                // Restarts the bar from empty before onClick runs, cutting into the idle loop's
                // current frame.
                animationProgress.snapTo(0f)
                onClick()
            }
        }
        Q0.f_2.h({ isRunning = false }, U0.q_2(5)) {
            Box(modifier = modifier.clickable { isRunning = true }.graphicsLayer { translationX = dragOffset.floatValue }) {
                background()
                Column {
                    Text(text = title)
                    titleContent?.invoke(item)
                    // Bar width is progress times the animated value, e.g. 0.62 * 0.5 = 0.31 of
                    // the width, so the bar never passes the progress fraction.
                    Box(modifier = Modifier.fillMaxWidth(progress * animationProgress.value))
                }
            }
        }
    }

    // Search input field; the alternate implementation is used when it is enabled
    @Composable
    fun drawInputField(value: String, onValueChange: (String) -> Unit, modifier: Modifier, placeholder: String, onSubmit: ((String) -> Unit)? = null, isFocused: Boolean = true) {
        // Returns early so only one input field is ever composed.
        if (AppEnv.useAlternateInput()) {
            alternateInputField(value, onValueChange, modifier, placeholder, onSubmit, isFocused)
            return
        }
        drawTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            placeholder = placeholder,
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit?.invoke(value) }),
            isFocused = isFocused,
            shape = fieldShape
        )
    }

}
