/*
 * Wraps a captured collection and a double into a one-argument W1.c_2 that either draws donut arcs
 * or describes an equity curve.
 */
package fun.harshit.keelmoney.markets.ui;

import C0.A_2;

import fun.harshit.keelmoney.markets.data.PaperSeries;

import java.util.List;

// The axis picks which function invoke delegates to; list is a List or a PaperSeries.
public final class ChartsSeriesAction
    implements W1.c_2{

    public final int axis;

    public final Object list;

    public final double value;

    /**
     * The constructor accepts any Object, so the caller must pair a List with axis 0 and a
     * PaperSeries with any other axis. A mismatch only shows up as a ClassCastException inside
     * invoke.
     */
    public ChartsSeriesAction(Object list, double value, int axis) {
        this.axis = axis;
        this.list = list;
        this.value = value;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.axis) {
            case 0:
                return ChartsKt.drawDonutArcs((List)this.list, this.value, (g0.f_2)arg);

            default:
                return DsExtraPaperKt.describeEquityCurve((PaperSeries)this.list, this.value, (A_2)arg);

        }
    }
}
