/*
 * Captures a list, a flag and four longs and, given a DrawingScope, forwards them to
 * drawStudyChart in the order start, end, low, high. The renamed locals in invoke don't change
 * that order.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;

import drawing.DrawingScope;

import functions.OneArgFunction;

public final class KitStateInvoker implements OneArgFunction {
    public final List items;
    public final boolean flag;
    public final long start;
    public final long end;
    public final long low;
    public final long high;

    public KitStateInvoker(List items, boolean flag, long start, long end, long low, long high) {
        this.items = items;
        this.flag = flag;
        this.start = start;
        this.end = end;
        this.low = low;
        this.high = high;
    }

    @Override
    public final Object invoke(Object scope) {
        final DrawingScope cs = (DrawingScope) scope;
        final long rect = end;
        final long innerOffset = low;
        return InsightsKitKt.drawStudyChart(items, flag, start, rect, innerOffset, high, cs);
    }
}
