/*
 * Stores two ints and one target object and, when invoked with comp and force, casts the target to
 * what the chosen composable needs and calls it.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * Call site for composables taking (Composer, Integer).
 * kind 0 BacktestUiKt.recomposeBacktestRunBar, 1 MarketsKt.chartPanelBody,
 * otherwise PlotUiKt.textView.
 */
public final class PlotScopeFn implements W1.e_2 {
    public final int kind;
    public final int first;
    public final Object target;
    public final int second;

    /**
     * This constructor always sets kind 1, the only case that takes a W1.e_2 target and places it
     * between the two ints in the call.
     */
    public PlotScopeFn(int first, int second, W1.e_2 target) {
        this.kind = 1;
        this.first = first;
        this.target = target;
        this.second = second;
    }

    /**
     * Here the caller sets kind: 0 needs an X.q_2 target, and any value other than 0 or 1 needs a
     * String.
     */
    public PlotScopeFn(Object target, int first, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        switch (kind) {
            case 0:
                return BacktestUiKt.recomposeBacktestRunBar((X.q_2) target, first, second,
                        (L.m_2) comp, (Integer) force);
            case 1:
                return MarketsKt.chartPanelBody(first, (W1.e_2) target, second,
                        (L.m_2) comp, (Integer) force);
            default:
                return PlotUiKt.textView((String) target, first, second, (L.m_2) comp,
                        (Integer) force);
        }
    }
}
