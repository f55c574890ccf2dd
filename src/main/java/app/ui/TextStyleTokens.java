/*
 * Each member yields a RoundedCornerShape. defaultStyle is the circle shape from
 * RoundedCornerShapeKt, and each getter reads its shape from
 * AppTheme.INSTANCE.current().getTextStyles() when called.
 */
package app.ui;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;

public abstract class TextStyleTokens {
    /**
     * Fixed once at class load, whereas the getters follow the current theme.
     */
    public static final RoundedCornerShape defaultStyle = RoundedCornerShapeKt.getCircleShape();

    public static RoundedCornerShape getBodyStyle() {
        return AppTheme.INSTANCE.current().getTextStyles().getBodyStyle();
    }

    public static RoundedCornerShape getTitleStyle() {
        return AppTheme.INSTANCE.current().getTextStyles().getTitleStyle();
    }

    public static RoundedCornerShape getLabelStyle() {
        return AppTheme.INSTANCE.current().getTextStyles().getLabelStyle();
    }

    public static RoundedCornerShape getCaptionStyle() {
        return AppTheme.INSTANCE.current().getTextStyles().getCaptionStyle();
    }

    public static RoundedCornerShape getOverlineStyle() {
        return AppTheme.INSTANCE.current().getTextStyles().getOverlineStyle();
    }
}
