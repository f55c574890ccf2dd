/*
 * Binds a flag and a long so that a one-argument invoke can call drawChangeTriangle with them and
 * the argument.
 */
package fun.harshit.keelmoney.markets.ui;

public final class VizStatsFn implements W1.c_2 {
    public final boolean flag;
    public final long value;

    /**
     * Takes the value before the flag, while drawChangeTriangle receives the flag first.
     */
    public VizStatsFn(long value, boolean flag) {
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final Object invoke(Object drawScope) {
        g0.f_2 drawContext = (g0.f_2) drawScope;
        return PlotVizBKt$vizBStats$2.drawChangeTriangle(this.flag, this.value, drawContext);
    }
}
