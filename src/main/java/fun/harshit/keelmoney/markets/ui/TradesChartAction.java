/*
 * Binds an index, a list and an L.g0_2 into a one-argument W1.c_2. The constructor's parameter
 * order sets both the target and the boxed type expected for invoke's argument.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

// The axis picks which function invoke delegates to.
public final class TradesChartAction implements W1.c_2 {

    public final int axis;

    public final int index;

    public final List list;

    public final L.g0_2 intState;

    public TradesChartAction(int index, List list, L.g0_2 intState) {
        this.axis = 0;
        this.index = index;
        this.list = list;
        this.intState = intState;
    }

    public TradesChartAction(List list, int index, L.g0_2 intState) {
        this.axis = 1;
        this.list = list;
        this.index = index;
        this.intState = intState;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.axis) {
            case 0:
                // Axis 0 expects a Float and unboxes it, while axis 1 expects an Integer. Passing
                // the other box type throws ClassCastException, and null throws
                // NullPointerException.
                return StrategiesUiKt$TradesChartPanel$3.zoomSpan(this.index, this.list, this.intState, ((Float)arg).floatValue());

            default:
                return StrategiesUiKt$TradesChartPanel$3.scrollBack(this.list, this.index, this.intState, ((Integer)arg).intValue());

        }
    }
}
