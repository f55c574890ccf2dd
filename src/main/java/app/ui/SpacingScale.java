/*
 * Reads each spacing size from ThemeHolder.current() on every call instead of caching it. Only
 * spacingExtraSmall is fixed, at 2, set once.
 */
package app.ui;

public abstract class SpacingScale {
    public static final float spacingExtraSmall;

    static {
        spacingExtraSmall = 2;
    }

    /**
     * Letters A to E map to large, medium, small, extraLarge and extraSmall in that order, not in
     * order of size.
     */
    public static float getSpacingA() {
        return ThemeHolder.current().spacing.large;
    }

    public static float getSpacingB() {
        return ThemeHolder.current().spacing.medium;
    }

    public static float getSpacingC() {
        return ThemeHolder.current().spacing.small;
    }

    public static float getSpacingD() {
        return ThemeHolder.current().spacing.extraLarge;
    }

    public static float getSpacingE() {
        return ThemeHolder.current().spacing.extraSmall;
    }
}
