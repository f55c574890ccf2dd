/*
 * Replays one of three composable calls with stored arguments, chosen by kind. Kind 0 draws
 * AppTheme.ProgressBackground, kind 1 calls InsightsEventsKt.figureRowContent for an EventItem,
 * and any other kind calls ChartsKt.recomposeBarList for a List and a Double. The types of data
 * and extra depend on kind, so their casts hold only for the matching branch.
 */
package app.ui;

import fun.harshit.keelmoney.insights.EventItem;
import fun.harshit.keelmoney.insights.InsightsEventsKt;
import fun.harshit.keelmoney.markets.ui.ChartsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DataSlotContent implements Function2 {
    public final int kind;
    public final Object data;
    public final long seed;
    public final Object extra;
    public final int index;
    public final int count;

    /**
     * This constructor always sets kind to 1, so it serves only the event-row path.
     */
    public DataSlotContent(EventItem data, long seed, X.q_2 extra, int index, int count) {
        this.kind = 1;
        this.data = data;
        this.seed = seed;
        this.extra = extra;
        this.index = index;
        this.count = count;
    }

    public DataSlotContent(Object data, Object extra, long seed, int index, int count, int kind) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
        this.seed = seed;
        this.index = index;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                {
                    L.m_2 composer = (L.m_2) p1;
                    // In kind 0, index acts as the changed flags with bit 0 set, and count is the
                    // final argument. Kinds 1 and 2 instead take changed from p2 unmodified.
                    int changedFlags = L.d_2.a0(this.index | 1);
                    AppTheme.ProgressBackground((k0.g_2) this.data, (X.q_2) this.extra, this.seed, composer, changedFlags, this.count);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    L.m_2 composer = (L.m_2) p1;
                    int changed = (Integer) p2;
                    return InsightsEventsKt.figureRowContent((EventItem) this.data, this.seed, (X.q_2) this.extra, this.index, this.count, composer, changed);
                }
            default:
                {
                    L.m_2 composer = (L.m_2) p1;
                    int changed = (Integer) p2;
                    return ChartsKt.recomposeBarList((List) this.data, (Double) this.extra, this.seed, this.index, this.count, composer, changed);
                }
        }
    }
}
