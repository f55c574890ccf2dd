/*
 * Holds the state of one message banner: the shown text, a counter bumped on every showMessage,
 * and an action to run on dismissal. Banner animates its content in while the text is non-null and
 * hands the counter value, together with a BannerEffect, to L.d_2.f.
 */
package app.ui;

public final class MessageBannerState {
    public final L.u0_2 messageState = L.d_2.N(null, L.a0_2.g);

    public final L.p0_2 refreshCounter = L.d_2.L(0);

    public W1.a_2 pendingAction = null;

    public final void Banner(X.q_2 modifier, final L.m_2 composer, final int i) {
        final L.q_2 composerImpl = (L.q_2)composer;
        composerImpl.Z(1377522813);
        // For example, i of 0 gives n2 of 6, then 38 if g(this) is true or 22 if not; 38 masked
        // with 0x13 is 2, so only 22 can reach the R() branch.
        int n2 = (i | 0x6);
        if ((i & 0x30) == 0x0) {
            n2 = (n2 | (composerImpl.g(this) ? 32 : 16));
        }
        if ((n2 & 0x13) == 0x12 && composerImpl.C()) {
            composerImpl.R();
        } else {
            modifier = X.q_2.Companion;

            final Integer h = refreshCounter.h();
            composerImpl.X(-1462378601);

            // True only when 32 was added above; in that case a new BannerEffect replaces the
            // cached value, otherwise the cached value is reused unless it equals L.l_2.b.
            final boolean b = (n2 & 0x70) == 0x20;

            Object k = composerImpl.M();
            if (b || k == L.l_2.b) {
                k = new BannerEffect(this, null);
                composerImpl.h0(k);
            }

            final W1.e_2 effect = (W1.e_2)k;
            composerImpl.q(false);

            L.d_2.f(composerImpl, effect, h);
            final boolean b2 = (String)messageState.getValue() != null;
            n.B_2 standardSpec = Motion.standard;

            // Enter uses a duration of 200 and exit a duration of 120; with n2 of 38 the last
            // argument is 0x30 combined with 0x30000, giving 0x30030.
            androidx.compose.animation.a_2.c(b2, modifier, m.H_2.a(Motion.defaultSpec(), 14).a(m.H_2.b(Motion.durationSpec(200), 2)), m.H_2.d(Motion.defaultSpec(), 14).a(m.H_2.c(Motion.durationSpec(120), 2)), null, T.h_2.c(912702117, new ComposableContent(this, 2), composerImpl), composerImpl, (n2 << 3 & 0x70) | 0x30000);
        }

        final L.F0_2 recomposeScope = composerImpl.u();
        if (recomposeScope != null) {
            recomposeScope.d = new RecomposeLambda(this, modifier, i, 2);
        }
    }

    public final void showMessage(String s, W1.a_2 pendingAction) {
        messageState.setValue(s);
        this.pendingAction = pendingAction;
        // Incrementing the counter, instead of storing a flag, gives a new value even when the
        // same text is shown twice.
        refreshCounter.i(refreshCounter.h() + 1);
    }
}
