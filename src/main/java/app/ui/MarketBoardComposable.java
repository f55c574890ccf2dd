/*
 * Replays one of two sparkline calls over the stored items, color and modifier. Kind 0 calls
 * ComposeHelpers.Sparkline with flags plus bit 1 passed through L.d_2.a0. Kind 1 calls
 * MarketBoardsKt.callSparkline with flags unchanged and the Integer argument as the changed value.
 */
package app.ui;

import fun.harshit.keelmoney.markets.ui.MarketBoardsKt;

import java.util.List;

public final class MarketBoardComposable implements W1.e_2 {
    public final int kind;
    public final List items;

    public final long color;
    public final X.q_2 modifier;

    public final int flags;

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o2).getClass();
                int changed1 = L.d_2
                        .a0(flags | 1);
                List items = this.items;
                X.q_2 modifier = this.modifier;
                ComposeHelpers.Sparkline(items,
                        color, modifier, composer, changed1);
                return J1.H_2.a;
            }

            default: {
                L.m_2 composer = (L.m_2) o;
                // Unlike kind 0, this branch forwards the caller's Integer directly and returns
                // whatever callSparkline returns.
                int changed = (Integer) o2;
                X.q_2 modifier = this.modifier;
                int mask00 = flags;
                return MarketBoardsKt.callSparkline(
                        items, color,
                        modifier, mask00, composer, changed);
            }
        }
    }

    /**
     * The two constructors differ only in parameter order. Modifier before color selects kind 0,
     * and color before modifier selects kind 1.
     */
    public MarketBoardComposable(List items,
            X.q_2 modifier, long color, int flags) {
        this.kind = 0;
        this.items = items;
        this.modifier = modifier;
        this.color = color;
        this.flags = flags;
    }

    public MarketBoardComposable(List items,
            long color, X.q_2 modifier, int flags) {
        this.kind = 1;
        this.items = items;
        this.color = color;
        this.modifier = modifier;
        this.flags = flags;
    }
}
