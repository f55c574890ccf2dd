/*
 * Defines the theme value the kit draws with, its dark and light built-in palettes, and the
 * parsing of a saved theme from JSON. Thirteen stored fields (isDark and twelve colours) feed
 * dozens of computed role names, so changing a stored colour changes every role derived from it.
 * fromJson starts from one of the two defaults and overrides only what the JSON supplies, so
 * partial JSON still yields a complete theme. The smaller data classes hold default shapes,
 * corners by text role, spacing, sizes, settings and motion. The composition locals at the end
 * pass a surface level, a card style and an animations switch down the tree.
 */
package app.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * The theme the kit draws with: colours, type, shapes, spacing and settings. One instance is
 * current at a time ([AppTheme.current]); a saved theme JSON ([fromJson]) replaces it.
 */
data class ThemeState(
    val isDark: Boolean,
    val primary: Color,
    val secondary: Color,
    val tertiary: Color,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val surfaceRaised: Color,
    val outline: Color,
    val text: Color,
    val muted: Color,
    val error: Color,
    val positive: Color,
    val typography: TypographyScale = TypographyScale(),
    val shapes: ThemeShapes = ThemeShapes(),
    val textStyles: ThemeCorners = ThemeCorners(),
    val spacing: ThemeSpacing = ThemeSpacing(),
    val sizes: ThemeSizes = ThemeSizes(),
    val settings: ThemeSettings = ThemeSettings(),
    val motion: ThemeMotion = ThemeMotion(),
    val lastUpdated: Long = 0L,
) {
    /**
     * The role names below are body getters, recomputed from the stored colours on every read.
     * None is a constructor parameter, so none takes part in equals, hashCode or copy.
     */
    val onBackground get() = text
    val onSurface get() = text
    val textPrimary get() = text
    val textColor get() = text
    val textStrong get() = text
    val titleColor get() = text
    val contentColor get() = text
    /**
     * content maps to muted rather than text, unlike contentColor above. The tab bar uses it for
     * unselected tabs.
     */
    val content get() = muted
    val onPrimary get() = background
    val onSurfaceVariant get() = muted
    val textSecondary get() = muted
    val secondaryColor get() = muted
    val hintColor get() = muted
    val iconColor get() = muted
    /**
     * Halves muted's alpha, so a fully opaque muted becomes 50% opaque. disabledColor just below
     * keeps full alpha.
     */
    val textDisabled get() = muted.copy(alpha = 0.5f)
    val disabledColor get() = muted
    val disabledContent get() = muted.copy(alpha = 0.5f)
    val disabledContainer get() = surfaceVariant.copy(alpha = 0.5f)
    val accent get() = primary
    /**
     * lerp at 0.2 moves primary one fifth of the way toward text, channel by channel.
     */
    val accentStrong get() = lerp(primary, text, 0.2f)
    val accentColor get() = primary
    val linkColor get() = primary
    val highlightColor get() = primary
    val progressColor get() = primary
    val indicator get() = primary
    val selectedContent get() = primary
    val indicatorTrack get() = surfaceVariant
    val trackColor get() = surfaceVariant
    /**
     * Primary at 24% alpha is composited over surface. When surface is opaque, the result is an
     * opaque tint that looks the same over any backdrop.
     */
    val primaryContainer get() = primary.copy(alpha = 0.24f).compositeOver(surface)
    val surfaceHigh get() = surfaceVariant
    /**
     * Moves surfaceVariant 6% of the way toward text.
     */
    val surfaceHighest get() = lerp(surfaceVariant, text, 0.06f)
    val surfaceAlt get() = surfaceVariant
    val surfaceElevated get() = surfaceRaised
    val surfaceSunken get() = background
    val darkSurface get() = surfaceRaised
    val container get() = surfaceVariant
    /**
     * outlineVariant keeps half of outline's alpha, and divider keeps 60%.
     */
    val outlineVariant get() = outline.copy(alpha = 0.5f)
    val divider get() = outline.copy(alpha = 0.6f)
    val pressedRow get() = text.copy(alpha = 0.08f)
    val danger get() = error
    val negative get() = error
    val badge get() = error
    val familyColor get() = positive
    val blockedColor get() = error
    val closeColor get() = primary
    val knownColor get() = secondary
    val deliveryColor get() = tertiary

    // The roles the Insights screens read: market tones, chart colours and their text names.
    val up get() = positive
    val down get() = error
    val warn get() = tertiary
    /**
     * line reads divider and gridLine reads outlineVariant, so both inherit those alpha
     * reductions.
     */
    val line get() = divider
    val raised get() = surfaceRaised
    val neutral get() = muted
    val info get() = secondary
    val caution get() = tertiary
    val candleUp get() = positive
    val candleDown get() = error
    val success get() = positive
    val body get() = text
    val card get() = surface
    val dark get() = isDark
    val surfaceTint get() = surfaceRaised
    val gridLine get() = outlineVariant
    val textMuted get() = muted
    val subtleText get() = muted
    val primaryText get() = text
    val secondaryText get() = muted
    val accentText get() = primary

    /** Chart series colours, used in order and repeated past the end. */
    val series: List<Color> get() = listOf(primary, secondary, tertiary, positive)
    /**
     * series is a getter, so chartPalette builds a new four-colour list on each read.
     */
    val chartPalette get() = series
    val chartPrimary get() = primary
    val chartSecondary get() = secondary

    companion object {
        /**
         * Only the thirteen required fields are set; typography, shapes, spacing, sizes, settings,
         * motion and lastUpdated use the data class defaults. fromJson uses Dark as its base when
         * the dark key is missing, and ThemeDefaults.defaults returns it.
         */
        val Dark = ThemeState(
            isDark = true,
            primary = Color(0xFFB7A9FF),
            secondary = Color(0xFF8FD3C1),
            tertiary = Color(0xFFF2C46D),
            background = Color(0xFF0C0A12),
            surface = Color(0xFF16131F),
            surfaceVariant = Color(0xFF262036),
            surfaceRaised = Color(0xFF1E1A2A),
            outline = Color(0xFF3E374D),
            text = Color(0xFFF1EEF8),
            muted = Color(0xFFA9A2BA),
            error = Color(0xFFFF6B7D),
            positive = Color(0xFF5CD69A),
        )
        /**
         * Light shares every non-colour default with Dark, so choosing a base changes only isDark
         * and the twelve colours.
         */
        val Light = ThemeState(
            isDark = false,
            primary = Color(0xFF5B45D6),
            secondary = Color(0xFF1F8A70),
            tertiary = Color(0xFFB7791F),
            background = Color(0xFFF7F5FB),
            surface = Color(0xFFFFFFFF),
            surfaceVariant = Color(0xFFECE8F4),
            surfaceRaised = Color(0xFFFFFFFF),
            outline = Color(0xFFD4CEE0),
            text = Color(0xFF17141F),
            muted = Color(0xFF686276),
            error = Color(0xFFC62F45),
            positive = Color(0xFF1E8E5A),
        )

        /**
         * A saved theme: `dark` picks the light or dark default, each colour named as above
         * ("#RRGGBB" or "#AARRGGBB") replaces its default, and the settings, `scale` (type size)
         * and `updatedAt` are read when present. Null when the text is not a JSON object.
         */
        fun fromJson(json: String?): ThemeState? {
            // A null json returns null from inside the inline runCatching argument. Text that is
            // not a JSON object makes the JSONObject constructor throw, and runCatching turns that
            // into null.
            val o = runCatching { JSONObject(json ?: return null) }.getOrNull() ?: return null
            // optBoolean falls back to true, so a missing dark key selects the dark base.
            val base = if (o.optBoolean("dark", true)) Dark else Light
            // optString with a null fallback gives null for an absent key. In that case, or when
            // parseColor yields null, the base colour is kept.
            fun c(key: String, default: Color) =
                ColorAndJsonParser.parseColor(o.optString(key, null))?.let { Color(it) } ?: default
            // Masks the parsed value to its low 32 bits, so -1 becomes 0xFFFFFFFF rather than
            // staying negative. A missing key gives null, so these overrides never carry over from
            // the base settings.
            fun l(key: String) = ColorAndJsonParser.parseColor(o.optString(key, null))?.toLong()?.and(0xFFFFFFFFL)
            // The base settings supply the fallback for every settings key except the two
            // overrides.
            val s = base.settings
            // copy keeps shapes, textStyles, spacing, sizes and motion from the base, so the JSON
            // cannot change them. A scale value replaces the whole typography with a new
            // TypographyScale. A missing updatedAt gives lastUpdated 0.
            return base.copy(
                primary = c("primary", base.primary),
                secondary = c("secondary", base.secondary),
                tertiary = c("tertiary", base.tertiary),
                background = c("background", base.background),
                surface = c("surface", base.surface),
                surfaceVariant = c("surfaceVariant", base.surfaceVariant),
                surfaceRaised = c("surfaceRaised", base.surfaceRaised),
                outline = c("outline", base.outline),
                text = c("text", base.text),
                muted = c("muted", base.muted),
                error = c("error", base.error),
                positive = c("positive", base.positive),
                typography = ColorAndJsonParser.optFloatOrNull(o, "scale")?.let { TypographyScale(scale = it) } ?: base.typography,
                settings = ThemeSettings(
                    cornerStyle = o.optString("cornerStyle", s.cornerStyle),
                    motionStyle = o.optString("motionStyle", s.motionStyle),
                    agentStyle = o.optString("agentStyle", s.agentStyle),
                    animationScale = ColorAndJsonParser.optFloatOrNull(o, "animationScale") ?: s.animationScale,
                    onPrimaryOverride = l("onPrimary"),
                    scrimOverride = l("scrim"),
                    hapticsEnabled = o.optBoolean("haptics", s.hapticsEnabled),
                    reduceMotion = o.optBoolean("reduceMotion", s.reduceMotion),
                ),
                lastUpdated = o.optLong("updatedAt", 0L),
            )
        }
    }
}

/** The theme's switches; [cornerStyle] "continuous" selects the continuous corner shape. */
data class ThemeSettings(
    val cornerStyle: String = "rounded",
    val motionStyle: String = "standard",
    val agentStyle: String = "",
    val animationScale: Float = 1f,
    val onPrimaryOverride: Long? = null,
    val scrimOverride: Long? = null,
    val hapticsEnabled: Boolean = true,
    val reduceMotion: Boolean = false,
)

data class ThemeMotion(val speed: Float = 1f, val subtle: Boolean = true)

/**
 * cornerRadius and cornerSize are separate fields with the same 16dp default, so changing one
 * leaves the other. sheet rounds only the two top corners at 28dp and is not derived from
 * sheetRadius.
 */
data class ThemeShapes(
    val small: Dp = 8.dp,
    val cornerRadius: Dp = 16.dp,
    val cornerSize: Dp = 16.dp,
    val sheetRadius: Dp = 28.dp,
    val largeShape: RoundedCornerShape = RoundedCornerShape(20.dp),
    val sheet: Shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
)

/** Corner shapes by text role (TextStyleTokens). */
data class ThemeCorners(
    val bodyStyle: RoundedCornerShape = RoundedCornerShape(12.dp),
    val titleStyle: RoundedCornerShape = RoundedCornerShape(16.dp),
    val labelStyle: RoundedCornerShape = RoundedCornerShape(8.dp),
    val captionStyle: RoundedCornerShape = RoundedCornerShape(6.dp),
    val overlineStyle: RoundedCornerShape = RoundedCornerShape(4.dp),
)

/**
 * The steps run 4, 8, 12, 16 and 24dp; helperText at 22dp sits outside that sequence.
 */
data class ThemeSpacing(
    val extraSmall: Dp = 4.dp,
    val small: Dp = 8.dp,
    val medium: Dp = 12.dp,
    val large: Dp = 16.dp,
    val extraLarge: Dp = 24.dp,
    val helperText: Dp = 22.dp,
)

/** Sizes; compact, medium and expanded are the screen paddings by window width class. */
data class ThemeSizes(
    val statusIcon: Dp = 40.dp,
    val corner: Dp = 16.dp,
    val compactSize: Dp = 16.dp,
    val mediumSize: Dp = 24.dp,
    val expandedSize: Dp = 32.dp,
)

/** A theme that replaces the current one for a subtree. */
typealias ThemeOverride = ThemeState

/** Surface elevation level, 0..2, of the containers below. */
val LocalSurfaceLevel = staticCompositionLocalOf { 0 }

/** Card style variant, 0..2. */
val LocalCardStyle = staticCompositionLocalOf { 0 }

/**
 * Defaults to true, so a subtree with no provider has animations on. As a static local, a change
 * of the provided value recomposes the whole provided subtree.
 */
val LocalAnimationsEnabled = staticCompositionLocalOf { true }
