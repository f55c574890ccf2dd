/*
 * Holds three values and a kind so that a one-argument invoke forwards them, followed by the
 * argument, to setFieldValue for kind 0 or to plotHome for every other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PDash;

public final class DashHandler implements W1.c_2 {
    public final int kind;
    public final L.j0 first;
    public final L.j0 second;
    public final L.j0 third;

    public DashHandler(L.j0 j, L.j0 j2, L.j0 j3, int i) {
        this.kind = i;
        this.first = j;
        this.second = j2;
        this.third = j3;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument is cast by kind: kind 0 needs a String and other kinds need a PDash, and a
        // wrong type throws ClassCastException. The three stored values pass through uncast in
        // constructor order.
        switch (kind) {
            case 0:
                {
                    String text = (String) o;
                    return PlotUiKt$PanelEditor$1.setFieldValue(this.first, this.second, this.third, text);
                }
            default:
                {
                    PDash pd = (PDash) o;
                    return PlotUiKt.plotHome(this.first, this.second, this.third, pd);
                }
        }
    }
}
