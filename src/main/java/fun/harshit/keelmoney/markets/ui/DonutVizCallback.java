/*
 * Holds everything a donut chart drawing needs. When invoked with a DrawContext, it hands the
 * items, total, slot, brush, label and selection holder, together with that context, to the donut
 * drawing routine.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

import E0.CanvasBrush;
import L.CallbackSlot;
import L.IntStateHolder;
import W1.OneArgFunction;
import g0.DrawContext;

public final class DonutVizCallback implements OneArgFunction {
    public final List items;
    public final double total;
    public final CallbackSlot slot;
    public final CanvasBrush brush;
    public final String label;
    public final IntStateHolder selection;

    public DonutVizCallback(List items, double total, CallbackSlot slot, CanvasBrush brush, String label, IntStateHolder selection) {
        this.items = items;
        this.total = total;
        this.slot = slot;
        this.brush = brush;
        this.label = label;
        this.selection = selection;
    }

    @Override
    public final Object invoke(Object value) {
        // A value that is not a DrawContext throws ClassCastException here, before any drawing
        // happens.
        DrawContext drawContext = (DrawContext) value;
        return PlotVizBKt$vizBDonut$2$1.drawDonut(this.items, this.total, this.slot, this.brush, this.label, this.selection, drawContext);
    }
}
