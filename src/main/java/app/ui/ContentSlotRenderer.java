/*
 * Renders one of three slot bodies chosen by kind, and target's type differs by kind. Kind 0
 * invokes target as a Function3 with s.A_2.a. Kind 1 draws the AppIcons icon with a layer block
 * built over target as L.m1_2 state. Any other kind passes target as the Function2 content of
 * H.J1_2.a over a filled, themed background. Each branch first checks whether the low two bits of
 * p2 equal 2 and the composer's C() returns true; if so it calls R() and returns without drawing.
 */
package app.ui;

import androidx.compose.foundation.layout.FillElement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ContentSlotRenderer implements Function2 {
    public final Object target;
    public final int kind;

    public ContentSlotRenderer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    L.m_2 composer = (L.m_2) p1;
                    if ((((Number) p2).intValue() & 3) == 2) {
                        L.q_2 composerImpl = (L.q_2) composer;
                        if (composerImpl.C()) {
                            composerImpl.R();
                            return unit;
                        }
                    }
                    // The nested Function3 gets a changed value of 0 instead of p2.
                    Integer changed = 0;
                    s.A_2 scope = s.A_2.a;
                    ((Function3) target).invoke(scope, composer, changed);
                    return unit;
                }
            case 1:
                {
                    L.m_2 composer = (L.m_2) p1;
                    if ((((Number) p2).intValue() & 3) == 2) {
                        L.q_2 composerImpl = (L.q_2) composer;
                        if (composerImpl.C()) {
                            composerImpl.R();
                            return unit;
                        }
                    }
                    J1.r_2 lazyIcon = AppIcons.lazyIcon;
                    k0.g_2 icon = AppIcons.getIcon();
                    X.q_2 padding = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0F, 0.0F, SpacingScale.getSpacingB(), 0.0F, 11);
                    L.q_2 group = (L.q_2) composer;
                    group.X(1798657221);
                    L.m1_2 state = (L.m1_2) target;
                    // The cached block is reused only when group.g(state) is false and group.M()
                    // returned something other than L.l_2.b. Otherwise a new StateBoundLambda of
                    // kind 10 over state is built and stored through h0, so the next pass can find
                    // it.
                    boolean invalid = group.g(state);
                    Object cached = group.M();
                    // reuse the remembered layer block unless the state changed
                    if (!invalid) {
                        if (cached != L.l_2.b) {
                            Function1 layerBlock = (Function1) cached;
                            // Both paths call q(false) after X and before ThemedIcon, which keeps
                            // the call sequence the same however the block was obtained.
                            group.q(false);
                            AppTheme.ThemedIcon(icon, null, androidx.compose.ui.graphics.a_2.a(padding, layerBlock), ThemeHolder.current().iconColor, 0.0F, group, 48, 16);
                            return unit;
                        }
                    }
                    cached = new StateBoundLambda(state, 10);
                    group.h0(cached);
                    Function1 layerBlock = (Function1) cached;
                    group.q(false);
                    AppTheme.ThemedIcon(icon, null, androidx.compose.ui.graphics.a_2.a(padding, layerBlock), ThemeHolder.current().iconColor, 0.0F, group, 48, 16);
                    return unit;
                }
            default:
                {
                    L.m_2 composer = (L.m_2) p1;
                    if ((((Number) p2).intValue() & 3) == 2) {
                        L.q_2 composerImpl = (L.q_2) composer;
                        if (composerImpl.C()) {
                            composerImpl.R();
                            return unit;
                        }
                    }
                    X.n_2 companion = X.q_2.Companion;
                    FillElement fill = androidx.compose.foundation.layout.c_2.c;
                    companion.f(fill);
                    // The background comes from the theme's backgroundColor with e0.o0_2.a over
                    // fill, and a DrawLambda of kind 27 is added on top. ThemeHolder.current() is
                    // read again below for the content colour.
                    X.q_2 surfaceModifier = androidx.compose.ui.draw.a_2.a(androidx.compose.foundation.a_2.b(fill, ThemeHolder.current().backgroundColor,
                            e0.o0_2.a), new DrawLambda(27));
                    H.J1_2.a(surfaceModifier, null, e0.C_2.g, ThemeHolder.current().contentColor, 0.0F, 0.0F, null, (Function2) target, composer, 384, 114);
                    return unit;
                }
        }
    }
}
