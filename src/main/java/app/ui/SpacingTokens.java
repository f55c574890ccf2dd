/*
 * Two fixed spacing constants, small at 1 and medium at 2, set once at class load.
 */
package app.ui;

public abstract class SpacingTokens {
    public static final float spacingSmall;
    public static final float spacingMedium;

    static {
        spacingSmall = 1;
        spacingMedium = 2;
    }
}
