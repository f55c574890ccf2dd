/*
 * Holds eight captured values and, when invoked with one argument, passes them and that argument
 * (cast to f_2) to one of two InsightsChartKt functions. The variant number set at construction
 * picks the function: 0 selects drawRsiPanel, and any other value selects drawMacdPanel. The
 * instance only forwards the call and returns whatever the chosen function returns.
 */
package fun.harshit.keelmoney.insights;

import E0.U_2;
import E0.Y_2;
import W1.c_2;
import g0.f_2;

public final class InsightsChartLambda2 implements c_2 {
    public final int variant;
    public final U_2 chart;
    public final Y_2 axis;
    public final long span;
    public final ChartData data;
    public final Win window;
    public final Integer period;
    public final float ratio;

    /**
     * The last constructor parameter, not the first, becomes variant; the other arguments fill the
     * fields in the order they appear.
     */
    public InsightsChartLambda2(U_2 canvasBrush, Y_2 chartLayout, long j, ChartData chartData, Win win, Integer num, float f, int i) {
        this.variant = i;
        this.chart = canvasBrush;
        this.axis = chartLayout;
        this.span = j;
        this.data = chartData;
        this.window = win;
        this.period = num;
        this.ratio = f;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        // Both branches pass the same captured fields in the same order, so the two cases differ
        // only in which function receives them.
        switch (this.variant) {
            case 0:
                f_2 graphicsLayer$ui_release = (f_2) obj;
                Win window = this.window;
                Integer num = this.period;
                return InsightsChartKt.drawRsiPanel(this.chart, this.axis, this.span, this.data, window, num, this.ratio, graphicsLayer$ui_release);
            default:
                f_2 graphicsLayer$ui_release2 = (f_2) obj;
                Win window2 = this.window;
                Integer num2 = this.period;
                return InsightsChartKt.drawMacdPanel(this.chart, this.axis, this.span, this.data, window2, num2, this.ratio, graphicsLayer$ui_release2);
        }
    }
}
