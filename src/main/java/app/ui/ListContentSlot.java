/*
 * Replays AppTheme.renderShimmerList with the stored items, modifier, fraction and columns on each
 * invoke. Both kind branches make the same call, so kind does not affect the output, and p2 is
 * ignored.
 */
package app.ui;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListContentSlot implements Function2 {
    public final int kind;
    public final X.q_2 modifier;
    public final int columns;
    public final List items;
    public final int changed;
    public final int extraFlags;
    public final float fraction;

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                {
                    L.m_2 composer = (L.m_2) p1;
                    int flags = L.d_2.a0(this.changed | 1);
                    // The argument order differs from the field order: the flags derived from
                    // changed come before the composer, and extraFlags goes last unchanged. A
                    // changed value of 0 yields a0(1).
                    AppTheme.renderShimmerList(this.items, this.modifier, this.fraction, this.columns, flags, composer, this.extraFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    L.m_2 composer = (L.m_2) p1;
                    int flags = L.d_2.a0(this.changed | 1);
                    AppTheme.renderShimmerList(this.items, this.modifier, this.fraction, this.columns, flags, composer, this.extraFlags);
                    return Unit.INSTANCE;
                }
        }
    }

    public ListContentSlot(X.q_2 modifier, int columns, float fraction, List items, int changed, int extraFlags, int kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.columns = columns;
        this.fraction = fraction;
        this.items = items;
        this.changed = changed;
        this.extraFlags = extraFlags;
    }
}
