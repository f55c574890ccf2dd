/*
 * Packs three callbacks into one class. Each constructor fixes kind and stores its arguments in
 * the shared count, scope, payload, flag and extra fields. invoke then casts them back and
 * forwards to AppTheme.KeyValueList, AppTheme.renderSlidingItem or ChartControlsKt.slotPills.
 */
package app.ui;

import fun.harshit.keelmoney.markets.ui.ChartControlsKt;

import java.util.List;

public final class ChartControlsLambda implements W1.e_2 {

    // Selects which composable invoke() forwards to.
    public final int kind;

    /**
     * The meaning of count, payload, flag and extra depends on kind, so any new constructor must
     * store them the way its invoke case reads them back.
     */
    public final int count;
    public final X.q_2 scope;
    public final Object payload;
    public final int flag;
    public final int extra;

    public ChartControlsLambda(List values, X.q_2 scope, int keyStyle, int flag, int valueStyle) {
        this.kind = 0;
        this.payload = values;
        this.scope = scope;
        this.count = keyStyle;
        this.flag = flag;
        this.extra = valueStyle;
    }

    public ChartControlsLambda(int contentAlignment, int flag, int initialValue, T.b_2 contentExpanded, X.q_2 scope) {
        this.kind = 1;
        this.count = contentAlignment;
        this.scope = scope;
        this.payload = contentExpanded;
        this.flag = flag;
        this.extra = initialValue;
    }

    /**
     * Here flag carries the background colour and extra the corner radius, and slotPills receives
     * them in that order after scope.
     */
    public ChartControlsLambda(int columns, W1.c_2 pillContent, X.q_2 scope, int backgroundColor, int cornerRadiusDp) {
        this.kind = 2;
        this.count = columns;
        this.payload = pillContent;
        this.scope = scope;
        this.flag = backgroundColor;
        this.extra = cornerRadiusDp;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Kinds 0 and 1 ignore changed, pass L.d_2.a0(flag | 1) in its place and return J1.H_2.a.
        // Kind 2 needs changed to be an Integer and returns whatever slotPills returns.
        switch (this.kind) {
            case 0: {
                L.m_2 activeComposer = (L.m_2) composer;
                int stackCount = L.d_2.a0(this.flag | 1);
                AppTheme.KeyValueList((List) this.payload, this.scope, this.count, stackCount, activeComposer, this.extra);
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 activeComposer = (L.m_2) composer;
                int stackCount = L.d_2.a0(this.flag | 1);
                AppTheme.renderSlidingItem(this.count, this.scope, (T.b_2) this.payload, activeComposer, stackCount, this.extra);
                return J1.H_2.a;
            }
            default: {
                L.m_2 activeComposer = (L.m_2) composer;
                int changedValue = (Integer) changed;
                return ChartControlsKt.slotPills(this.count, (W1.c_2) this.payload, this.scope, this.flag, this.extra, activeComposer, changedValue);
            }
        }
    }
}
