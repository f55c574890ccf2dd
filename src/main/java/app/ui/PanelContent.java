/*
 * Composes content inside L.d_2.a, which receives panelLocal.a of a MessageSender, and registers a
 * PlotLambda so RenderPanel can be run again later. RenderPanel keeps one H.w1_2 in a composer
 * slot and takes an m2.c_2 from an L.z_2 obtained from the slot or from B.l_2.f. It builds a new
 * MessageSender when that m2.c_2 changes or the slot is empty. The same H.w1_2 feeds both the
 * MessageSender and the PanelBuilder that wraps content.
 */
package app.ui;

/** Provides a MessageSender to its content through a composition local. */
public abstract class PanelContent {
    /**
     * Created once in the static initializer around a ThemeValue(9). RenderPanel pairs it with the
     * MessageSender.
     */
    public static final L.n1_2 panelLocal;
    static {
        ThemeValue context = new ThemeValue(9);
        panelLocal = new L.n1_2(context);
    }
    public static final void RenderPanel(X.q_2 modifier, float strokeWidth, W1.e_2 content, L.m_2 composer, int changed) {
        L.q_2 composerImpl = (L.q_2) composer;
        composerImpl.Z(-763823595);
        // Bits 0x36 are always set. Unless changed already carries something in 0x180, bit 0x100
        // or 0x80 is added depending on composerImpl.i(content).
        int dirty = changed | 0x36;
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.i(content) ? 256 : 128;
        }
        // Because 0x36 always supplies bits 0x10 and 0x02, the mask test comes down to bit 0x80
        // being set and bit 0x01 being clear. For example, dirty 0xB6 passes, while 0xB7 or 0x136
        // does not.
        if ((dirty & 0x93) == 146 && composerImpl.C()) {
            composerImpl.R();
        } else {
            // On this path modifier becomes X.q_2.Companion and strokeWidth becomes 0. These
            // reassigned values go to PanelBuilder and to the PlotLambda registered below.
            modifier = X.q_2.Companion;
            strokeWidth = 0;
            composerImpl.X(1654284217);
            Object rememberedValue = composerImpl.M();
            L.a0_2 obj = L.l_2.b;

            if (rememberedValue == obj) {
                rememberedValue = new H.w1_2();
                composerImpl.h0(rememberedValue);
            }
            H.w1_2 requests = (H.w1_2) rememberedValue;
            composerImpl.q(false);

            Object rememberedValue2 = composerImpl.M();
            m2.c_2 editorStateFactory = ((L.z_2) (rememberedValue2 == obj
                    ? B.l_2.f(L.d_2.A(composerImpl), composerImpl)
                    : rememberedValue2)).b;
            composerImpl.X(1654287115);
            boolean changed2Instance = composerImpl.g(editorStateFactory);
            Object rememberedValue3 = composerImpl.M();
            Object obj2 = rememberedValue3;
            // A new MessageSender is built when composerImpl.g(editorStateFactory) returns true or
            // when the slot still holds L.l_2.b, so the stored sender follows the current factory.
            if (changed2Instance || rememberedValue3 == obj) {
                obj2 = new MessageSender(requests, editorStateFactory);
                composerImpl.h0(obj2);
            }
            MessageSender messageSink = (MessageSender) obj2;
            composerImpl.q(false);

            L.d_2.a(panelLocal.a(messageSink), T.h_2.c(531152213,
                    new PanelBuilder(modifier, content, requests, strokeWidth), composerImpl), composerImpl, 56);
        }
        L.F0_2 endRestartGroup = composerImpl.u();
        if (endRestartGroup != null) {
            // PlotLambda kind 0 calls RenderPanel again with these values and the original changed
            // bits, with bit 0 set.
            endRestartGroup.d = new PlotLambda(modifier, strokeWidth, content, changed);
        }
    }
}
