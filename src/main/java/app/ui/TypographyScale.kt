package app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** Pre-built text styles for the whole (scaled) type scale. */
class TypographyScale(
    val primaryFont: FontFamily? = FontVariationCache.defaultSettings.value,
    val bodyFont: FontFamily? = FontVariationCache.defaultSettings.value,
    val accentFont: FontFamily? = FontVariationCache.defaultSettings.value,
    val scale: Float = 1f,
) {
    // All twelve styles are built once here from the given scale and fonts. The fields are final,
    // so another scale needs a new instance. Larger roles use primaryFont, reading roles use
    // bodyFont, and overline alone uses accentFont.
    val hero: TextStyle = buildStyle(TypographyDefaults.hero, primaryFont)
    val display: TextStyle = buildStyle(TypographyDefaults.display, primaryFont)
    val headline: TextStyle = buildStyle(TypographyDefaults.headline, primaryFont)
    val title: TextStyle = buildStyle(TypographyDefaults.title, primaryFont)
    val heading: TextStyle = buildStyle(TypographyDefaults.heading, primaryFont)
    val subtitle: TextStyle = buildStyle(TypographyDefaults.subtitle, bodyFont)
    val body: TextStyle = buildStyle(TypographyDefaults.body, bodyFont)
    val bodyEmphasis: TextStyle = buildStyle(TypographyDefaults.bodyEmphasis, bodyFont)
    val secondary: TextStyle = buildStyle(TypographyDefaults.secondary, bodyFont)
    val caption: TextStyle = buildStyle(TypographyDefaults.caption, bodyFont)
    val overline: TextStyle = buildStyle(TypographyDefaults.overline, accentFont)
    val code: TextStyle = buildStyle(TypographyDefaults.code, bodyFont)
    val label: TextStyle = textStyleFor("label")!!
    val labelStrong: TextStyle = label.copy(fontWeight = FontWeight.SemiBold)

    // The names the kit reads for the same roles.
    val largeTitle: TextStyle get() = hero
    val bodyLarge: TextStyle get() = body
    val bodyMedium: TextStyle get() = secondary
    val bodySmall: TextStyle get() = secondary
    val labelMedium: TextStyle get() = label
    val labelSmall: TextStyle get() = caption

    // The names the Insights screens read.
    val titleMedium: TextStyle get() = title
    val titleSmall: TextStyle get() = heading
    val note: TextStyle get() = secondary
    val detail: TextStyle get() = secondary
    val figure: TextStyle get() = bodyEmphasis

    /** Chart tick labels. */
    val micro: TextStyle get() = caption.copy(fontSize = (10 * scale).sp, lineHeight = (12 * scale).sp)

    /**
     * Returns null for any role not listed. "bodySmall" and "secondary" share one spec, and
     * "button" and "label" are built fresh on each call.
     */
    fun textStyleFor(role: String): TextStyle? {
        val spec = when (role) {
            "display" -> TypographyDefaults.display
            "title" -> TypographyDefaults.title
            "heading" -> TypographyDefaults.heading
            "bodySmall" -> TypographyDefaults.secondary
            "body" -> TypographyDefaults.body
            "button" -> TextSpec(16.0f, 20.0f, -0.18f, 600)
            "label" -> TextSpec(13.0f, 18.0f, -0.04f, 500)
            "caption" -> TypographyDefaults.caption
            "secondary" -> TypographyDefaults.secondary
            else -> return null
        }
        // The family is chosen by role, not by spec. Button and label use accentFont, display,
        // title and heading use primaryFont, and every other matched role uses bodyFont.
        val family = when (role) {
            "display", "title", "heading" -> primaryFont
            "button", "label" -> accentFont
            else -> bodyFont
        }
        return buildStyle(spec, family)
    }

    fun buildStyle(spec: TextSpec, family: FontFamily?): TextStyle {
        // Size and line height scale linearly: a fontSize of 16 at scale 1.25 gives 20.
        val fontSize = spec.fontSize * scale
        val lineHeight = spec.lineHeight * scale
        // Size tiers above 14 use half the letter spacing. For a tier above 14, -0.18 is halved
        // to -0.09 and then becomes -0.1125 at scale 1.25.
        val tier = TypographyDefaults.sizeTier(spec.fontSize)
        val adjustedLetterSpacing = if (tier > 14) spec.letterSpacing * 0.5f else spec.letterSpacing
        // Only the exact default family instance, compared by reference, is replaced by its
        // optical-size variant. Any other family, or null, is used unchanged, and so is the
        // default when the variant cannot be built.
        val actualFamily = if (family != null && family === FontVariationCache.defaultSettings.value) {
            runCatching { FontVariationCache.getVariationSettings(tier) }.getOrDefault(family)
        } else family
        return TextStyle(
            fontSize = fontSize.sp,
            fontWeight = FontWeight(spec.fontWeight),
            fontFamily = actualFamily,
            letterSpacing = (adjustedLetterSpacing * scale).sp,
            lineHeight = lineHeight.sp,
        )
    }
}

/** Size, line height and letter spacing in sp, and the weight, of one text role. */
data class TextSpec(val fontSize: Float, val lineHeight: Float, val letterSpacing: Float, val fontWeight: Int)

object TypographyDefaults {
    val hero = TextSpec(34f, 41f, -0.4f, 700)
    val display = TextSpec(28f, 34f, -0.36f, 700)
    val headline = TextSpec(22f, 28f, -0.26f, 600)
    val title = TextSpec(17f, 22f, -0.2f, 600)
    val heading = TextSpec(15f, 20f, -0.16f, 600)
    val subtitle = TextSpec(15f, 20f, -0.1f, 400)
    val body = TextSpec(16f, 22f, -0.2f, 400)
    val bodyEmphasis = TextSpec(16f, 22f, -0.2f, 600)
    val secondary = TextSpec(14f, 20f, -0.1f, 400)
    val caption = TextSpec(12f, 16f, 0f, 400)
    val overline = TextSpec(11f, 14f, 0.6f, 600)
    val code = TextSpec(13f, 18f, 0f, 400)

    /** The size tier of a font size in sp, which is also its optical size. */
    fun sizeTier(fontSize: Float): Int = fontSize.roundToInt()
}
