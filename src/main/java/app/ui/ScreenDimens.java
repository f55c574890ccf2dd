/*
 * Holds fixed size and padding constants and picks a spacing from the current window size class;
 * DefaultSize equals MediumSize, 52.
 */
package app.ui;

public abstract class ScreenDimens {
    public static final float DefaultSize;
    public static final float LargeSize;
    public static final float MediumPadding;
    public static final float MediumSize;
    public static final float SmallPadding;
    public static final float SmallSize;

    static {
        float f = 28;
        SmallSize = f;
        MediumSize = 52;
        float f2 = 58;
        LargeSize = f2;
        SmallPadding = 36;
        MediumPadding = 44;
        DefaultSize = MediumSize;
    }

    /**
     * Maps ordinals 0, 1 and 2 of the window's size class to the theme tokens' compact, medium and
     * expanded sizes, and throws J1.g_2 for any other ordinal; on return, q(false) closes the X
     * call made at the start.
     */
    public static float resolveSpacing(L.m_2 composer) {
        L.q_2 composerImpl = (L.q_2) composer;
        composerImpl.X(1818999684);
        SizeClass sizeClass = WindowLayout.current(composerImpl).sizeClass;
        ThemeTokens tokens = AppTheme.current().tokens;
        int ordinal = sizeClass.ordinal();
        float f;
        if (ordinal == 0) {
            f = tokens.compactSize;
        } else if (ordinal == 1) {
            f = tokens.mediumSize;
        } else if (ordinal == 2) {
            f = tokens.expandedSize;
        } else {
            throw new J1.g_2();
        }
        composerImpl.q(false);
        return f;
    }
}
