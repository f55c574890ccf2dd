/*
 * Captures the data and drawing objects of a candle chart so a single-argument paint callback can
 * draw it later. invoke casts its argument to PaintContext and passes the eleven stored values and
 * that context to drawCandleChartOverlays. There is no kind switch, so every call takes the same
 * path.
 */
package fun.harshit.keelmoney.markets.ui;

import drawing.PaintContext;
import functions.OneArgFunction;
import graphics.CanvasBrush;
import graphics.ChartLayout;

import java.util.List;

public final class PaperRenderCall implements OneArgFunction {
    public final List candles;
    public final int startIndex;
    /**
     * startIndex and visibleCount are handed on together with candles, and nothing here checks
     * them against the size of the list.
     */
    public final int visibleCount;
    public final float barWidth;
    public final int color;
    public final CanvasBrush brush;
    public final ChartLayout layout;
    public final Integer selectedIndex;
    public final List overlays;
    public final List markers;
    public final String title;

    public PaperRenderCall(List candles, int startIndex, int visibleCount, float barWidth, int color, CanvasBrush brush, ChartLayout layout, Integer selectedIndex, List overlays, List markers, String title) {
        this.candles = candles;
        this.startIndex = startIndex;
        this.visibleCount = visibleCount;
        this.barWidth = barWidth;
        this.color = color;
        this.brush = brush;
        this.layout = layout;
        this.selectedIndex = selectedIndex;
        this.overlays = overlays;
        this.markers = markers;
        this.title = title;
    }

    @Override
    public final Object invoke(Object argument) {
        // Any argument that is not a PaintContext throws ClassCastException.
        PaintContext paintContext = (PaintContext) argument;
        ChartLayout layout = this.layout;
        List overlays = this.overlays;
        List markers = this.markers;
        return DsExtraPaperKt.drawCandleChartOverlays(candles, startIndex, visibleCount, barWidth, color, brush, layout, selectedIndex, overlays, markers, title, paintContext);
    }
}
