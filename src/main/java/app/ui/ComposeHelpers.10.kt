package app.ui

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object ComposeHelpers {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    // The modifier and icon are not applied; the layout always starts from a plain Modifier.
    @Composable
    fun EmptyState(
        title: String,
        message: String,
        modifier: Modifier = Modifier,
        detail: String?,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null,
        icon: (@Composable () -> Unit)? = null
    ) {
        // With the refreshed design this branch renders everything and returns early; detail and
        // the action are passed through, the icon as null.
        if (DesignFlags.useRefreshedDesign()) { FieldFactory.RefreshedEmptyState(title, message, Modifier, detail, actionLabel, onAction, null); return }
        Column(modifier = Modifier.fillMaxWidth().cardSurface().padding(SpacingScale.getSpacingD()), verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, modifier = Modifier.semantics { heading() }, style = AppContainer.theme().typography.bodyEmphasis)
            Text(message, textAlign = TextAlign.Center, style = AppContainer.theme().typography.body)
            if (detail != null) {
                Text(detail, color = AppContainer.theme().textColor, textAlign = TextAlign.Center, style = AppContainer.theme().typography.caption)
            }
            // A button appears only when both label and callback are given; either one alone shows
            // nothing.
            if (actionLabel != null && onAction != null) {
                actionButton(actionLabel, onAction, Modifier.padding(top = SpacingScale.getSpacingC()), ButtonVariant.Tonal)
            }
        }
    }

    @JvmStatic
    fun colorForStatus(statusTag: String): Color {
        // Matching is exact and case-sensitive; any other tag falls back to the text colour.
        return when (statusTag) {
            "family" -> AppContainer.theme().familyColor
            "blocked" -> AppContainer.theme().blockedColor
            "close" -> AppContainer.theme().closeColor
            "known" -> AppContainer.theme().knownColor
            "delivery" -> AppContainer.theme().deliveryColor
            else -> AppContainer.theme().textColor
        }
    }

    @Composable
    fun ListEmptyState(
        title: String,
        modifier: Modifier = Modifier,
        message: String?,
        icon: ColorSpec,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null
    ) {
        val animationsEnabled = LocalAnimationsEnabled.current
        // Starts at the current animations setting; the effect below then sets it to true, and the
        // alpha animates from there.
        val visible = remember { mutableStateOf(animationsEnabled) }
        // Fades the content in once it has entered the composition
        LaunchedEffect(Unit) { visible.value = true }
        val contentAlpha = animateFloatAsState(
            if (visible.value) 1f else 0f,
            animationSpec = AnimationSpecs.standard(),
            label = "ds-empty"
        )
        // The alpha is read inside the graphicsLayer block, so each animation frame only redraws
        // the layer instead of recomposing the Column.
        Column(
            modifier = modifier.fillMaxWidth().padding(SpacingScale.getSpacingD()).graphicsLayer { alpha = contentAlpha.value },
            verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            showLabelBadge(icon, null, Modifier, AppContainer.theme().textColor, 56f
            )
            Text(
                text = title,
                modifier = Modifier.padding(top = SpacingScale.getSpacingC()),
                color = AppContainer.theme().hintColor,
                textAlign = TextAlign.Center,
                style = getThemeColors().headline
            )
            if (message != null) {
                Text(
                    text = message,
                    modifier = Modifier.widthIn(max = 280.dp),
                    color = AppContainer.theme().textColor,
                    textAlign = TextAlign.Center,
                    style = getThemeColors().bodyEmphasis
                )
            }
            // As in EmptyState, both label and callback are required for the button.
            if (actionLabel != null && onAction != null) {
                actionButton(actionLabel, onAction, Modifier.padding(top = SpacingScale.getSpacingB()), ButtonVariant.Tonal)
            }
        }
    }

    fun getThemeColors() = AppContainer.theme().typography.resolve()

    @Composable
    fun ErrorState(
        message: String,
        modifier: Modifier = Modifier,
        onRetry: (() -> Unit)? = null,
        title: String
    ) {
        val refreshed = DesignFlags.useRefreshedDesign()
        val widthModifier = modifier.fillMaxWidth()
        // Unlike EmptyState, the caller's modifier is applied here, with the surface chosen by the
        // design flag.
        Column(
            modifier = (if (refreshed) widthModifier.panelSurface(0) else widthModifier.cardSurface()).padding(SpacingScale.getSpacingD()),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon, title and message are read out as one element
            Column(
                modifier = Modifier.semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite },
                verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The refreshed design uses a 48 icon in the text colour; otherwise the blocked
                // colour and the theme's statusIcon size.
                showLabelBadge(
                    AppIcons.errorIcon(),
                    null,
                    Modifier,
                    if (refreshed) AppContainer.theme().textColor else AppContainer.theme().blockedColor,
                    if (refreshed) 48f else AppContainer.theme().sizes.statusIcon
                )
                Text(
                    text = title,
                    textAlign = TextAlign.Center,
                    style = if (refreshed) getThemeColors().title else AppContainer.theme().typography.body
                )
                Text(
                    text = message,
                    color = AppContainer.theme().textColor,
                    textAlign = TextAlign.Center,
                    style = if (refreshed) getThemeColors().bodyEmphasis else AppContainer.theme().typography.caption
                )
            }
            // The retry button sits outside the merged, live-region Column, so it stays a separate
            // focusable element and is not read out with the error text.
            if (onRetry != null) {
                actionButton("Try again", onRetry, Modifier.padding(top = SpacingScale.getSpacingC()), ButtonVariant.Tonal)
            }
        }
    }

    fun getHeadlineStyle() = AppContainer.theme().typography.overline
}
