/*
 * Captures the box, brush, both axes, panel, formatter, series, scatter data and highlight of a
 * scatter panel so a paint callback can draw it. invoke casts its argument to PaintContext and
 * passes the nine values and the context to PlotVizAKt.drawScatterPanel.
 */
package fun.harshit.keelmoney.markets.ui;

import drawing.PaintContext;
import fun.harshit.keelmoney.markets.data.PPanel;
import functions.OneArgFunction;
import graphics.CanvasBrush;

import java.util.List;

public final class PlotVizPanelCall implements OneArgFunction {
    public final VizABox box;
    public final CanvasBrush brush;
    /**
     * Both axes are VizAY values. In the call, leftAxis goes before panel and rightAxis after it,
     * in the same order as the constructor, so swapping them would swap the axes without any
     * error.
     */
    public final VizAY leftAxis;
    public final PPanel panel;
    public final VizAY rightAxis;
    public final OneArgFunction formatter;
    public final List series;
    public final VizASc scatter;
    public final Integer highlightIndex;

    public PlotVizPanelCall(VizABox box, CanvasBrush brush, VizAY leftAxis, PPanel panel, VizAY rightAxis, OneArgFunction formatter, List series, VizASc scatter, Integer highlightIndex) {
        this.box = box;
        this.brush = brush;
        this.leftAxis = leftAxis;
        this.panel = panel;
        this.rightAxis = rightAxis;
        this.formatter = formatter;
        this.series = series;
        this.scatter = scatter;
        this.highlightIndex = highlightIndex;
    }

    @Override
    public final Object invoke(Object argument) {
        PaintContext paintContext = (PaintContext) argument;
        VizASc scatter = this.scatter;
        return PlotVizAKt.drawScatterPanel(box, brush, leftAxis, panel, rightAxis, formatter, series, scatter, highlightIndex, paintContext);
    }
}
