/*
 * Coroutine body (P1.i_2, arity 2) that copies sheetState.b() into visible when they differ, and
 * calls ComposeHelpers.notifyView when the new value is not Hidden. create builds a copy bound to
 * the given continuation, and invoke runs that copy's invokeSuspend at once and returns J1.H_2.a.
 */
package app.ui;

import android.view.View;

public final class ScreenVisibilityEffect extends P1.i_2 implements W1.e_2 {
    public final H.l1_2 state;
    public final View view;
    public final L.j0 visible;

    public ScreenVisibilityEffect(H.l1_2 state, View view, L.j0 visible, N1.d_2 continuation) {
        super(2, continuation);
        this.state = state;
        this.view = view;
        this.visible = visible;
    }

    @Override
    public final N1.d_2 create(Object obj, N1.d_2 continuation) {
        return new ScreenVisibilityEffect(this.state, this.view, this.visible, continuation);
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        ScreenVisibilityEffect effect = (ScreenVisibilityEffect) create((h2.v_2) obj, (N1.d_2) obj2);
        J1.H_2 unit = J1.H_2.a;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O1.a_2 suspended = O1.a_2.COROUTINE_SUSPENDED;
        K1.G_2.T(obj);
        H.l1_2 sheetState = this.state;
        // When the values already match nothing happens, so repeated runs with an unchanged state
        // neither write nor notify.
        if (sheetState.b() != ((H.m1_2) this.visible.getValue())) {
            this.visible.setValue(sheetState.b());
            if (sheetState.b() != H.m1_2.Hidden) {
                ComposeHelpers.notifyView(this.view);
            }
        }
        return J1.H_2.a;
    }
}
