package app.ui;

public abstract class TextStyleTokens {
    /**
     * Fixed at class load. The getters below read the current theme on every call, so they follow
     * theme changes.
     */
    public static final x.e_2 defaultStyle = x.f_2.a;

    public static x.e_2 getBodyStyle() {
        return ThemeHolder.current().textStyles.bodyStyle;
    }

    public static x.e_2 getTitleStyle() {
        return ThemeHolder.current().textStyles.titleStyle;
    }

    public static x.e_2 getLabelStyle() {
        return ThemeHolder.current().textStyles.labelStyle;
    }

    public static x.e_2 getCaptionStyle() {
        return ThemeHolder.current().textStyles.captionStyle;
    }

    public static x.e_2 getOverlineStyle() {
        return ThemeHolder.current().textStyles.overlineStyle;
    }
}
