/*
 * Captures a ratio, two ints, two lists and two axis values. Each time invoke receives an
 * argument, it casts the argument to g0.f_2 and passes it last to the extra paper drawing handler,
 * after every captured value in field order. Because the fields are final, every call reuses the
 * same captured inputs and only the argument changes.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class PaperExtraFunction implements W1.c_2 {

    public final float ratio;

    public final int first;

    public final int second;

    public final List list;

    public final E0.U_2 axisA;

    public final E0.Y_2 axisB;

    public final List items;

    public PaperExtraFunction(float ratio, int first, int second, List list, E0.U_2 axisA, E0.Y_2 axisB, List items) {
        this.ratio = ratio;
        this.first = first;
        this.second = second;
        this.list = list;
        this.axisA = axisA;
        this.axisB = axisB;
        this.items = items;
    }

    @Override
    public final Object invoke(Object object) {
        g0.f_2 context = (g0.f_2) object;
        List items = this.items;
        E0.Y_2 axisB = this.axisB;
        return DsExtraPaperKt.drawPaperExtra(this.ratio, this.first, this.second, this.list, this.axisA, axisB, items, context);
    }
}
