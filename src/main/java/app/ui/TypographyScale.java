/*
 * Builds E0.Y_2 text styles from TextSpec values, multiplying size, line height and letter spacing
 * by scale and choosing among three font families. The constructor builds the named styles once,
 * while textStyleFor builds a new style on every call from a role string. Both go through
 * buildStyle, which may swap the family for a FontVariationCache result when the family is the
 * instance held by FontVariationCache.defaultSettings.
 */
package app.ui;

import java.util.HashMap;

/** Pre-built text styles for the whole (scaled) type scale. */
public final class TypographyScale {
    public final J0.r_2 accentFont;
    /**
     * Multiplies size, line height and letter spacing. For example, scale 1.2 turns a 16/20 spec
     * into 19.2/24.
     */
    public final float scale;
    public final J0.r_2 bodyFont;
    public final J0.r_2 primaryFont;

    public final E0.Y_2 heading;
    public final E0.Y_2 subtitle;
    public final E0.Y_2 title;

    public final E0.Y_2 secondary;

    public final E0.Y_2 display;

    public final E0.Y_2 bodyEmphasis;
    public final E0.Y_2 headline;
    public final E0.Y_2 caption;
    public final E0.Y_2 overline;

    public final E0.Y_2 hero;
    public final E0.Y_2 body;
    public final E0.Y_2 code;

    /**
     * Every style is computed here, so each field stays fixed for this instance. primaryFont
     * serves hero through heading, accentFont serves only overline, and bodyFont serves the rest.
     */
    public TypographyScale(J0.r_2 primaryFont, J0.r_2 bodyFont, J0.r_2 accentFont, float scale) {
        this.primaryFont = primaryFont;
        this.bodyFont = bodyFont;
        this.accentFont = accentFont;
        this.scale = scale;

        this.hero = buildStyle(TypographyDefaults.hero, primaryFont);
        this.display = buildStyle(TypographyDefaults.display, primaryFont);
        this.headline = buildStyle(TypographyDefaults.headline, primaryFont);
        this.title = buildStyle(TypographyDefaults.title, primaryFont);
        this.heading = buildStyle(TypographyDefaults.heading, primaryFont);
        this.subtitle = buildStyle(TypographyDefaults.subtitle, bodyFont);
        this.body = buildStyle(TypographyDefaults.body, bodyFont);
        this.bodyEmphasis = buildStyle(TypographyDefaults.bodyEmphasis, bodyFont);
        this.secondary = buildStyle(TypographyDefaults.secondary, bodyFont);
        this.caption = buildStyle(TypographyDefaults.caption, bodyFont);
        this.overline = buildStyle(TypographyDefaults.overline, accentFont);
        this.code = buildStyle(TypographyDefaults.code, bodyFont);
    }

    /**
     * Returns a newly built style per call, or null for any role not listed, such as headline or
     * overline. role must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public final E0.Y_2 textStyleFor(String role) {
        TextSpec spec = null;

        switch (role) {
            case "display":
                spec = TypographyDefaults.display;
                break;
            case "title":
                spec = TypographyDefaults.title;
                break;
            case "heading":
                spec = TypographyDefaults.heading;
                break;
            case "bodySmall":
                spec = TypographyDefaults.secondary;
                break;
            case "body":
                spec = TypographyDefaults.body;
                break;
            case "button":
                // button and label build their TextSpec inline on every call, since no field of
                // this class holds a matching style.
                spec = new TextSpec(16.0f, 20.0f, -0.18f, 600);
                break;
            case "label":
                spec = new TextSpec(13.0f, 18.0f, -0.04f, 500);
                break;
            case "caption":
                spec = TypographyDefaults.caption;
                break;
            case "secondary":
                spec = TypographyDefaults.secondary;
                break;
        }

        if (spec == null) return null;

        J0.r_2 family;
        // Reached only for matched roles, so default here covers body, bodySmall, caption and
        // secondary.
        switch (role) {
            case "display":
            case "title":
            case "heading":
                family = primaryFont;
                break;
            case "button":
            case "label":
                family = accentFont;
                break;
            default:
                family = bodyFont;
                break;
        }

        return buildStyle(spec, family);
    }

    public final E0.Y_2 buildStyle(TextSpec spec, J0.r_2 family) {
        float fontSize = spec.fontSize * scale;
        float lineHeight = spec.lineHeight * scale;
        float letterSpacing = spec.letterSpacing;

        long fontSizeSp = Q0.f_2.R(fontSize, 4294967296L);
        long lineHeightSp = Q0.f_2.R(lineHeight, 4294967296L);

        J0.K_2 weightObj = new J0.K_2(spec.fontWeight);

        // Size tiers above 14 use half the letter spacing
        int tier = TypographyDefaults.sizeTier(spec.fontSize);
        // Scale is applied after the halving. For a spacing of −0.18 with scale 1.5, a tier above
        // 14 gives −0.135, and otherwise −0.27.
        float adjustedLetterSpacing = tier > 14 ? letterSpacing * 0.5f : letterSpacing;
        long letterSpacingSp = Q0.f_2.R(adjustedLetterSpacing * scale, 4294967296L);

        J0.r_2 actualFamily = family;
        HashMap cache = FontVariationCache.cache;
        // The comparison is by identity. Only the exact instance from
        // FontVariationCache.defaultSettings triggers the lookup, while an equal but separate
        // family, or null, keeps the given family.
        if (family != null && family == (J0.r_2) FontVariationCache.defaultSettings.getValue()) {
            Object result;
            try {
                // sizeTier runs again inside the try, so a throw from this call is caught, unlike
                // the call above.
                int tier2 = TypographyDefaults.sizeTier(spec.fontSize);
                result = FontVariationCache.getVariationSettings(tier2);
            } catch (Throwable t) {
                result = K1.G_2.q(t);
            }

            // Any Throwable becomes K1.G_2.q(t). A J1.n_2 result keeps the original family, and
            // any other result is cast to J0.r_2 and used.
            actualFamily = (J0.r_2) (result instanceof J1.n_2 ? family : result);
        }

        // Only size, weight, family, letter spacing and line height come from the spec and scale.
        // Every other position gets a fixed constant.
        return new E0.Y_2(0L, fontSizeSp, weightObj, actualFamily, null, letterSpacingSp, 0, lineHeightSp, 16645977);
    }
}
