/*
 * Routes one incoming argument, together with a stored source object and index, to one of three
 * handlers picked by mode. The source's actual type depends on the mode: an L.j0 for 0, a List for
 * 1 and a PaperPlot for any other value.
 */
package fun.harshit.keelmoney.markets.ui;

import C0.A_2;

import fun.harshit.keelmoney.markets.data.PaperPlot;

import java.util.List;

public final class ChartDispatch implements W1.c_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final Object source;

    public final int index;

    public ChartDispatch(Object source, int index, int mode) {
        this.mode = mode;
        this.source = source;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        // Each branch casts the argument itself, so an argument of the wrong type for the chosen
        // mode throws ClassCastException. Any mode other than 0 or 1 reaches the plot input
        // handler.
        switch (mode) {
            case 0:
                String label = (String) object;
                return MarketsKt$IndicatorManager$2$1.updateParamText((L.j0) this.source, this.index, label);
            case 1:
                g0.f_2 context = (g0.f_2) object;
                return ChartsKt.drawChartSeries((List) this.source, this.index, context);
            default:
                A_2 event = (A_2) object;
                return DsExtraPaperKt.handlePlotInput((PaperPlot) this.source, this.index, event);
        }
    }
}
