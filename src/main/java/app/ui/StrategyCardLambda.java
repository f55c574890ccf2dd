package app.ui;

import fun.harshit.keelmoney.markets.data.PaperLeg;
import fun.harshit.keelmoney.markets.data.PaperStrategy;
import fun.harshit.keelmoney.markets.ui.StrategiesUiKt;

import java.util.List;

/**
 * Adapts two composable calls with ten captured values to W1.e_2, chosen by kind. Kind 0 forwards
 * to ComposeHelpers.DrawProgressSection, and kind 1 forwards to StrategiesUiKt.showTradesChart.
 * The fields are named for kind 1; kind 0 reuses them for other types, so the casts in invoke must
 * follow the constructor that set kind.
 */
public final class StrategyCardLambda implements W1.e_2 {
    public final Object strategy;
    public final Object previousStrategy;
    public final Object legs;
    public final Object leg;
    public final String name;
    public final String description;
    public final boolean selected;
    public final int index;
    public final int count;
    public final J1.f_2 onSelect;
    public final int kind;

    /**
     * Field mapping for kind 0: modifier goes into strategy, onClick into previousStrategy,
     * content into legs and trailing into leg, while onSelect keeps its role.
     */
    public StrategyCardLambda(String name, X.q_2 modifier, W1.a_2 onClick, String description, W1.f_2 content, W1.e_2 onSelect, boolean selected, W1.f_2 trailing, int index, int count) {
        this.kind = 0;
        this.name = name;
        this.strategy = modifier;
        this.previousStrategy = onClick;
        this.description = description;
        this.legs = content;
        this.onSelect = onSelect;
        this.selected = selected;
        this.leg = trailing;
        this.index = index;
        this.count = count;
    }

    /**
     * For kind 1 each argument lands in the field of the same name, and callback is stored in
     * onSelect.
     */
    public StrategyCardLambda(PaperStrategy strategy, PaperStrategy previousStrategy, List<PaperLeg> legs, String name, String description, PaperLeg leg, boolean selected, W1.c_2 callback, int index, int count) {
        this.kind = 1;
        this.strategy = strategy;
        this.previousStrategy = previousStrategy;
        this.legs = legs;
        this.name = name;
        this.description = description;
        this.leg = leg;
        this.selected = selected;
        this.onSelect = callback;
        this.index = index;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0: {
                L.m_2 c = (L.m_2) p1;
                Integer changed = (Integer) p2;
                changed.getClass();
                // In kind 0, index has its low bit set and goes through L.d_2.a0, count is passed
                // as the last argument, and p2 is only checked for null.
                int packed = L.d_2.a0(index | 1);
                ComposeHelpers.DrawProgressSection(name, (X.q_2) strategy, (W1.a_2) previousStrategy, description, (W1.f_2) legs, (W1.e_2) onSelect, selected, (W1.f_2) leg, c, packed, count);
                return J1.H_2.a;
            }
            default: {
                L.m_2 c = (L.m_2) p1;
                int changed = (Integer) p2;
                int idx = index;
                int cnt = count;
                // Kind 1 passes index and count unchanged and uses p2 as the final argument.
                return StrategiesUiKt.showTradesChart((PaperStrategy) strategy, (PaperStrategy) previousStrategy, (List<PaperLeg>) legs, name, description, (PaperLeg) leg, selected, (W1.c_2) onSelect, idx, cnt, c, changed);
            }
        }
    }
}
