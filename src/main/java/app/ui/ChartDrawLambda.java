/*
 * One-argument draw callback over g0.f_2. Mode 0 draws with the value e0.C_2.b gives for 0.22f and
 * color, and every other mode defers to ChartsKt.drawChart.
 */
package app.ui;

import fun.harshit.keelmoney.markets.ui.ChartsKt;

public final class ChartDrawLambda implements W1.c_2 {
    public final int mode;
    public final long color;

    public ChartDrawLambda(int mode, long color) {
        this.mode = mode;
        this.color = color;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                g0.f_2 scope = (g0.f_2) obj;
                long fill = e0.C_2.b(0.22f, this.color);
                // Half of d0.k_2.b(scope.e()) is used for both values given to Q0.f_2.f.
                float radius = d0.k_2.b(scope.e()) / 2.0f;
                g0.f_2.n(scope, fill, 0L, 0L, Q0.f_2.f(radius, radius), null, 246);
                return J1.H_2.a;
            }
            default:
                return ChartsKt.drawChart(this.color, (g0.f_2) obj);
        }
    }
}
