/*
 * Turns a box and a pair of axes into a one-argument mapper from a Double to whatever mapX or mapY
 * returns, picked by kind.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.OneArgFunction;

public final class PlotBoxValueCall implements OneArgFunction {
    // Selects whether the value is mapped on the x or the y axis.
    public final int kind;
    public final VizABox box;
    public final VizAXY axes;

    public PlotBoxValueCall(VizABox box, VizAXY axes, int kind) {
        this.kind = kind;
        this.box = box;
        this.axes = axes;
    }

    @Override
    public final Object invoke(Object argument) {
        int kind = this.kind;
        // The cast runs before the switch. A null argument passes the cast, but unboxing then
        // throws NullPointerException in either branch.
        Double value = (Double) argument;
        switch (kind) {
            case 0:
                {
                    double doubleValue = value;
                    return PlotVizAKt.mapX(box, this.axes, doubleValue);
                }
            default:
                {
                    double doubleValue = value;
                    return PlotVizAKt.mapY(box, this.axes, doubleValue);
                }
        }
    }
}
