package app.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

// Status, title, subtitle, chip, icon and sync helpers. They build on
// gradientBox, getThemeColors and groupRow, declared next to them.

/** One status line: refresh spinner (optional) + freshness text. */
@Composable
fun showUpdatedStatus(
    updatedAt: Long,
    modifier: Modifier = Modifier,
    threshold: Long = 600000L,
    showSpinner: Boolean,
    label: String = "Updated"
) {
    // Current time, refreshed whenever the timestamp changes.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The clock is re-read only when updatedAt changes, so the text does not age while the
    // timestamp stays the same, for example "just now" stays until the next update or
    // recomposition from scratch.
    LaunchedEffect(updatedAt) { now.longValue = System.currentTimeMillis() }

    // Zero or negative updatedAt means never updated and is never fresh. The default threshold of
    // 600000 ms is ten minutes.
    val fresh: Boolean = updatedAt > 0L && now.longValue - updatedAt <= threshold

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(ListRow.itemSpacing + ListRow.spacingOffset),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showSpinner) {
            gradientBox(AppContainer.instance().progressColor, null)
        }

        val tick = now.longValue
        val freshness: String = if (updatedAt <= 0L) {
            "Not updated yet"
        } else {
            val ago = if (updatedAt <= 0L) {
                "never"
            } else {
                // A timestamp ahead of the device clock gives a negative difference, which is
                // clamped to 0 and shows "just now".
                val sec = ((tick - updatedAt) / 1000L).coerceAtLeast(0L)
                when {
                    sec < 45L -> "just now"
                    sec < 90L -> "1 min ago"
                    // Adding half a unit before dividing rounds to the nearest minute, for example
                    // 150 s gives (150 + 30) / 60 = 3 min. This band spans 2 to 45 min.
                    sec < 45L * 60L -> "${(sec + 30L) / 60L} min ago"
                    sec < 90L * 60L -> "1 h ago"
                    // Same rounding by hour, for example 9000 s gives (9000 + 1800) / 3600 = 3 h.
                    // This band spans 2 to 22 h.
                    sec < 22L * 3600L -> "${(sec + 1800L) / 3600L} h ago"
                    // From 36 h on, days are rounded by adding 43200 s, so 36 h gives 2 d.
                    sec < 36L * 3600L -> "yesterday"
                    else -> "${(sec + 43200L) / 86400L} d ago"
                }
            }
            "$label $ago"
        }

        val scale = AppContainer.instance().typography
        // Only a stale timestamp gets the accent color. Never updated keeps the title color.
        val statusColor: Color = if (fresh || updatedAt <= 0L) {
            AppContainer.instance().titleColor
        } else {
            AppContainer.instance().accentColor
        }

        Text(text = freshness, color = statusColor, style = scale.caption)
    }
}

lateinit var appContext: Context

fun getUpdatedAt(): Long = AppContainer.instance().lastUpdated

/** Full-width header text. */
@Composable
fun showTitle(text: String, modifier: Modifier = Modifier) {
    val t = getThemeColors()
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = ListRow.horizontalPadding, top = ListRow.verticalPadding, end = ListRow.horizontalPadding),
        color = AppContainer.instance().titleColor,
        style = t.headline,
    )
}

/** Current title text color. */
fun getTitleColor(): Color = AppContainer.instance().titleColor

/** Full-width sub-header detail line. */
@Composable
fun showSubtitle(text: String, modifier: Modifier = Modifier, emphasized: Boolean = false) {
    val t = getThemeColors()
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = ListRow.horizontalPadding, end = ListRow.horizontalPadding, bottom = ListRow.verticalPadding)
            .semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite },
        color = AppContainer.instance().titleColor,
        style = t.subtitle,
    )
}

/** Linearizes one sRGB channel (0..1) for the WCAG luminance formula. */
fun linearizeChannel(channel: Float): Double {
    val c = channel.toDouble()
    // The 0.03928 cut-off and the 2.4 exponent follow the piecewise sRGB curve.
    return if (c <= 0.03928) c / 12.92 else Math.pow((c + 0.055) / 1.055, 2.4)
}

/** WCAG 2.x relative luminance of a color; 0..1, dark is low. */
fun relativeLuminance(color: Color): Double {
    // The weights sum to 1, so white gives 1.0 and black gives 0.0.
    val red = linearizeChannel(color.red) * 0.2126
    val redGreen = linearizeChannel(color.green) * 0.7152 + red
    return linearizeChannel(color.blue) * 0.0722 + redGreen
}

/** Informational status chip, clickable with a button role when [onClick] is set. */
@Composable
fun showCacheChip(
    text: String,
    modifier: Modifier = Modifier,
    identifier: String? = null,
    identifierContent: (@Composable () -> Unit)? = null,
    secondaryText: String? = null,
    identifierColor: Color = AppContainer.instance().titleColor,
    content: (@Composable () -> Unit)? = null,
    showSpinner: Boolean = false,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    compact: Boolean = false,
    maxLines: Int = Int.MAX_VALUE
) {
    val interactionSource = remember { MutableInteractionSource() }
    val measuredModifier = modifier.then(
        if (onClick != null) {
            // The same interactionSource goes to groupRow. No default indication is drawn here.
            Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
        } else Modifier
    )

    // The spinner is passed on only for clickable chips.
    groupRow(
        measuredModifier,
        interactionSource,
        onClick != null,
        text,
        identifier,
        identifierContent,
        secondaryText,
        identifierColor,
        content,
        showSpinner && onClick != null,
        enabled,
        compact,
        maxLines
    )
}

/** Icon drawn at a fixed size with the given tint. */
@Composable
fun showLabelBadge(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = AppContainer.instance().iconColor,
    size: Dp = Dimens.iconSize
) {
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = modifier.size(size), tint = tint)
}

/** Sync flag of the app container; true when it cannot be read. */
fun isSyncEnabled(): Boolean = runCatching {
    // runCatching turns any Throwable here into true.
    AppContainer.instance().sync.isSyncEnabled
}.getOrDefault(true)
