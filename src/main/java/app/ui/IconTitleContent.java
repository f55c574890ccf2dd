/*
 * Draws a leading element and then the subtitle. The leading element is the icon when present,
 * otherwise the title in caption style, otherwise nothing. The subtitle is always drawn in body
 * style with the weight from B.l_2.g(..., 3).
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class IconTitleContent implements Function3 {
    public final k0.g_2 icon;
    public final String title;
    public final String subtitle;

    public IconTitleContent(String title, String subtitle, k0.g_2 icon) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2) {
        L.m_2 composer = (L.m_2) o1;
        L.q_2 composerImpl;
        // When o2 masked with 0x11 equals 16 and C() returns true, R() is called and nothing is
        // drawn; a masked value of 17 or 0 goes on to draw.
        if ((((Number) o2).intValue() & 0x11) == 16 && (composerImpl = (L.q_2) composer).C()) {
            composerImpl.R();
        } else {
            if (this.icon != null) {
                L.q_2 group = (L.q_2) composer;
                group.X(-1263159067);
                X.q_2 padding = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0F, 0.0F, SpacingScale.getSpacingC(), 0.0F, 11);
                float iconSize = IconSizes.standard;
                AppTheme.ThemedIcon(this.icon, null, padding, 0L, iconSize, group, 24624, 8);
                group.q(false);
            } else {
                // The title and empty branches each call X with their own key and share the
                // q(false) below it, while the icon branch makes its own q call.
                L.q_2 group;
                if (this.title != null) {
                    group = (L.q_2) composer;
                    group.X(-503113346);
                    AppTypography typography = ThemeHolder.current().typography;
                    X.q_2 padding = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0F, 0.0F, SpacingScale.getSpacingC(), 0.0F, 11);
                    H.f2_2.b(this.title, padding, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.caption, group, 0, 0,
                            65532);
                } else {
                    group = (L.q_2) composer;
                    group.X(-503036466);
                }
                group.q(false);
            }
            AppTypography typography = ThemeHolder.current().typography;
            P0.w_2 fontWeight = B.l_2.g(P0.w_2.Companion, 3);
            H.f2_2.b(this.subtitle, null, 0L, 0L, null, null, null, 0L, null, fontWeight, 0L, 0, false, 0, 0, null, typography.body, composer, 0, 0, 65022);
        }
        return Unit.INSTANCE;
    }
}
