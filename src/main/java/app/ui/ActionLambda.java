/*
 * Packs three click-style actions into one W1.a_2, chosen by the kind each constructor sets. Kind
 * 0 may fire haptic feedback, then runs a callback and resets a state holder. Kind 1 forwards to
 * InsightsKitKt.triggerPullRefresh, and kind 2 to InsightsScreenKt.launchAnalystRun. The generic
 * fields mean different things under each constructor, so the casts in invoke depend on kind
 * matching the constructor that was used.
 */
package app.ui;

import android.view.View;

import fun.harshit.keelmoney.insights.AnalystService;
import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.insights.InsightsScreenKt;

public final class ActionLambda implements W1.a_2 {
    /**
     * The View for kinds 0 and 1; the h2.v_2 for kind 2.
     */
    public final Object target;
    /**
     * A W1.c_2 for kind 0, an m2.c_2 for kind 1, and an AnalystService for kind 2.
     */
    public final Object callback;
    /**
     * The value passed to the callback in kind 0; a second L.j0 in kinds 1 and 2.
     */
    public final Object argument;
    public final L.j0 state;
    public final int kind;

    public ActionLambda(View view, W1.c_2 callback, Object argument, L.j0 state) {
        this.kind = 0;
        this.target = view;
        this.callback = callback;
        this.argument = argument;
        this.state = state;
    }

    public ActionLambda(h2.v_2 coroutineScope, AnalystService analystService, L.j0 state, L.j0 secondState) {
        this.kind = 2;
        this.target = coroutineScope;
        this.callback = analystService;
        this.state = state;
        this.argument = secondState;
    }

    public ActionLambda(m2.c_2 holder, L.j0 state, View view, L.j0 armed) {
        this.kind = 1;
        this.callback = holder;
        this.state = state;
        this.target = view;
        this.argument = armed;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // A value that can't be read counts as haptics on.
                Object result;
                try {
                    result = AppTheme.getCurrent().errors.result;
                } catch (Throwable t) {
                    result = K1.G_2.q(t);
                }
                // A J1.n_2 result is treated as TRUE; any other result is cast to Boolean and
                // decides whether feedback fires.
                if ((Boolean) (result instanceof J1.n_2 ? Boolean.TRUE : result)) {
                    ((View) target).performHapticFeedback(4);
                }
                ((W1.c_2) callback).invoke(argument);
                // The state is written only after the callback has returned.
                state.setValue(false);
                return J1.H_2.a;
            }
            case 1: {
                L.j0 armed = (L.j0) argument;
                return InsightsKitKt.triggerPullRefresh((m2.c_2) callback, state, (View) target, armed);
            }
            // Any kind other than 0 or 1 ends up here, but only the kind-2 constructor stores the
            // types this branch casts to.
            default: {
                return InsightsScreenKt.launchAnalystRun((h2.v_2) target, (AnalystService) callback, state, (L.j0) argument);
            }
        }
    }
}
