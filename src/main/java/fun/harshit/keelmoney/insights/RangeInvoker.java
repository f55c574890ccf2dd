/*
 * Adapts a composer callback into one of four list-based cards, forwarding the captured items and
 * index with the composer and the call's int. $type 0 picks the live strip, 1 the levels card, 2
 * the notes card, and any other value the backtest card.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;

import functions.TwoArgFunction;

import runtime.Composer2;

public final class RangeInvoker implements TwoArgFunction {
    public final int $type;
    public final List items;
    public final int index;

    public RangeInvoker(List items, int index, int type) {
        this.$type = type;
        this.items = items;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 composer2 = (Composer2) composer;
        // The local shadows the index field; this.index and this local are separate arguments in
        // each call below.
        int index = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsEventsKt.liveStripContent(items, this.index, composer2, index);
            case 1:
                return InsightsTechnicalKt.invokeLevelsCard(items, this.index, composer2, index);
            case 2:
                return InsightsTechnicalKt.invokeNotesCard(items, this.index, composer2, index);
            default:
                return InsightsTechnicalKt.invokeBacktestCard(items, this.index, composer2, index);
        }
    }
}
