/*
 * Captures everything a stacked panel draw needs so a paint callback can draw it. invoke casts its
 * single argument to PaintContext and passes the ten stored values and the context to
 * PlotVizAKt.drawStackedPanel, with no branching.
 */
package fun.harshit.keelmoney.markets.ui;

import drawing.PaintContext;
import fun.harshit.keelmoney.markets.data.PPanel;
import functions.OneArgFunction;
import graphics.CanvasBrush;
import runtime.ObservedState;

public final class PlotStackCall implements OneArgFunction {
    public final VizABox box;
    public final CanvasBrush brush;
    public final VizAY axis;
    public final PPanel panel;
    /**
     * minValue and maxValue are final and set once in the constructor, so new limits take effect
     * only through a new instance.
     */
    public final double minValue;
    public final double maxValue;
    public final OneArgFunction formatter;
    public final VizAStk stack;
    public final ObservedState progress;
    /**
     * This is a boxed Integer passed on as is, so a null value reaches drawStackedPanel.
     */
    public final Integer highlightIndex;

    public PlotStackCall(VizABox box, CanvasBrush brush, VizAY axis, PPanel panel, double minValue, double maxValue, OneArgFunction formatter, VizAStk stack, ObservedState progress, Integer highlightIndex) {
        this.box = box;
        this.brush = brush;
        this.axis = axis;
        this.panel = panel;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.formatter = formatter;
        this.stack = stack;
        this.progress = progress;
        this.highlightIndex = highlightIndex;
    }

    @Override
    public final Object invoke(Object argument) {
        PaintContext paintContext = (PaintContext) argument;
        VizAStk stack = this.stack;
        ObservedState progress = this.progress;
        return PlotVizAKt.drawStackedPanel(box, brush, axis, panel, minValue, maxValue, formatter, stack, progress, highlightIndex, paintContext);
    }
}
