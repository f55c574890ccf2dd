/*
 * Draws text with a single H.f2_2.b call whose style is chosen by kind: 0 uses
 * typography.bodySmall, 1 passes no style, 2 uses headlineSmall and any other kind uses
 * titleSmall. Each branch first checks whether the low two bits of p2 equal 2 and C() returns
 * true; if so it only calls R() and draws nothing.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextLineContent implements Function2 {
    public final int kind;
    public final String text;

    public TextLineContent(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                {
                    L.m_2 composer = (L.m_2) p1;
                    L.q_2 composerImpl;
                    // The && short-circuits, so C() is called only when the mask check passes. A
                    // p2 of 6 masks to 2 and may skip drawing, while 3 masks to 3 and always
                    // draws.
                    if ((((Number) p2).intValue() & 3) == 2 && (composerImpl = (L.q_2) composer).C()) {
                        composerImpl.R();
                    } else {
                        // The typography is read from ThemeHolder.current() each time this branch
                        // draws rather than being stored.
                        AppTypography typography = ThemeHolder.current().typography;
                        // The last argument follows the style: kinds 0, 2 and the default pass
                        // 65534 with a typography style, and kind 1 passes 131070 with null.
                        H.f2_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.bodySmall, composer,
                                0, 0, 65534);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    L.m_2 composer = (L.m_2) p1;
                    L.q_2 composerImpl;
                    if ((((Number) p2).intValue() & 3) == 2 && (composerImpl = (L.q_2) composer).C()) {
                        composerImpl.R();
                    } else {
                        H.f2_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                                0, 0, 131070);
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    L.m_2 composer = (L.m_2) p1;
                    L.q_2 composerImpl;
                    if ((((Number) p2).intValue() & 3) == 2 && (composerImpl = (L.q_2) composer).C()) {
                        composerImpl.R();
                    } else {
                        AppTypography typography = ThemeHolder.current().typography;
                        H.f2_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.headlineSmall, composer,
                                0, 0, 65534);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    L.m_2 composer = (L.m_2) p1;
                    L.q_2 composerImpl;
                    if ((((Number) p2).intValue() & 3) == 2 && (composerImpl = (L.q_2) composer).C()) {
                        composerImpl.R();
                    } else {
                        AppTypography typography = ThemeHolder.current().typography;
                        H.f2_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.titleSmall, composer,
                                0, 0, 65534);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
