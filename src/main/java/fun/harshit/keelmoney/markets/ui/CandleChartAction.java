/*
 * Packs four captured values and a selector into a one-argument W1.c_2, so one class can stand for
 * two different calls. On invoke, the Object and state fields are cast to the types the chosen
 * target takes, and invoke's own argument is added last.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

// The axis picks which function invoke delegates to; owner and value change type with it.
public final class CandleChartAction implements W1.c_2 {

    public final int axis;

    public final Object owner;

    public final Object value;

    public final L.m1_2 firstState;

    public final L.m1_2 secondState;

    public CandleChartAction(Object owner, Object value, L.m1_2 firstState, L.m1_2 secondState, int axis) {
        this.axis = axis;
        this.owner = owner;
        this.value = value;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.axis) {
            case 0:
                // Only axis 0 lands here, and arg must then be a d0.e_2. Every other axis, for
                // example 1 or -1, takes the default branch.
                return MarketsKt$CandleChart$2$1.selectCandleAt((p0.y_2)this.owner, (L.m1_2)this.value, this.firstState, this.secondState, (d0.e_2)arg);

            default:
                return MarketsKt$ChartPanel$4.applyInputWithState((MarketsStore)this.owner, (String)this.value, (L.j0)this.firstState, (L.j0)this.secondState, (String)arg);

        }
    }
}
