/*
 * Packs the arguments of one of six composable calls into generic fields. On invoke it casts them
 * back and calls the function chosen by kind: 0 TextChipRow, 1 renderTonePill, 2 lineListRestart,
 * 3 monthPageRestart, 4 pickOperand, and any other kind strategyCard. What arg0, arg2 and arg3
 * hold depends on kind, so each branch's casts must match what the constructor for that kind
 * stored. Otherwise invoke throws ClassCastException.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.insights.InsightsMonthKt;
import fun.harshit.keelmoney.insights.Tone;
import fun.harshit.keelmoney.markets.data.PaperStrategy;
import fun.harshit.keelmoney.markets.ui.Operand;
import fun.harshit.keelmoney.markets.ui.RuleBuilderKt;
import fun.harshit.keelmoney.markets.ui.StrategiesUiKt;
import app.sync.SwrState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ComposeDispatcher implements W1.e_2 {
    public final int kind;
    public final Object arg0;
    public final int index;
    public final boolean flag;
    public final Object arg2;
    public final Object arg3;
    public final int flags;

    /**
     * General constructor where the caller picks kind. The second parameter goes to arg3 and the
     * third to arg2, and index comes before flags.
     */
    public ComposeDispatcher(Object arg0, Object arg3,
            Object arg2, boolean flag, int index,
            int flags, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg3 = arg3;
        this.arg2 = arg2;
        this.flag = flag;
        this.index = index;
        this.flags = flags;
    }

    /**
     * Constructor for kind 0: the list goes to arg0, onSelect to arg3, modifier to arg2 and
     * showPrefix to flag.
     */
    public ComposeDispatcher(ArrayList strategy,
            int index, W1.c_2 onSelect, X.q_2 modifier,
            boolean showPrefix, int flags) {
        kind = 0;
        this.arg0 = strategy;
        this.index = index;
        this.arg3 = onSelect;
        this.arg2 = modifier;
        this.flag = showPrefix;
        this.flags = flags;
    }

    /**
     * Constructor for kind 5, which reaches the default branch. The PaperStrategy goes to arg0,
     * the HashMap to arg2 and the callback to arg3.
     */
    public ComposeDispatcher(PaperStrategy strategy, int index,
            boolean isLast, HashMap arg2, W1.c_2 arg3,
            int flags) {
        kind = 5;
        this.arg0 = strategy;
        this.index = index;
        this.flag = isLast;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o2).getClass();
                // Only kind 0 sets bit 1 on flags, passes the result through L.d_2.a0, and uses
                // the Integer only for a null check. Every other branch passes the Integer itself
                // as the changed value and flags as a separate argument.
                int changed1 = L.d_2
                        .a0(flags | 1);
                ArrayList strategy = (ArrayList) arg0;
                X.q_2 modifier = (X.q_2) arg2;
                boolean showPrefix = flag;
                ComposeHelpers.TextChipRow(
                        strategy, index, (W1.c_2) arg3, modifier,
                        showPrefix, composer, changed1);
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) o;
                int changed = (Integer) o2;
                // In each of cases 1 to 4, index is passed before flags whatever the local names x
                // and y suggest.
                int y = index;
                int x = flags;
                return InsightsKitKt.renderTonePill(
                        (String) arg0, (Tone) arg3,
                        (X.q_2) arg2, flag, y, x, composer, changed);
            }
            case 2: {
                L.m_2 composer = (L.m_2) o;
                int changed = (Integer) o2;
                int x = index;
                int y = flags;
                return InsightsMonthKt.lineListRestart((String) arg0,
                        (List) arg3, (X.q_2) arg2,
                        flag, x, y, composer, changed);
            }
            case 3: {
                L.m_2 composer = (L.m_2) o;
                int changed = (Integer) o2;
                int x = index;
                int y = flags;
                return InsightsMonthKt.monthPageRestart(
                        (SwrState) arg0, (W1.a_2) arg3,
                        (X.q_2) arg2, flag, x, y,
                        composer, changed);
            }
            case 4: {
                L.m_2 composer = (L.m_2) o;
                int changed = (Integer) o2;
                int x = index;
                int y = flags;
                return RuleBuilderKt.pickOperand(
                        (Operand) arg0, (W1.c_2) arg3,
                        (W1.a_2) arg2, flag,
                        x, y, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) o;
                int changed0 = (Integer) o2;
                int mask00 = flags;
                // strategyCard takes flags before the composer and the changed value, unlike the
                // other calls, where index and flags come together just before the composer.
                return StrategiesUiKt.strategyCard(
                        (PaperStrategy) arg0, index,
                        flag, (HashMap) arg2,
                        (W1.c_2) arg3, mask00, composer,
                        changed0);
            }
        }
    }
}
