/*
 * Applies one incoming argument to a captured object. The roles swap between kinds: for kind 0 the
 * argument is the Integer counter value set on a captured L.g0_2, while for other kinds the
 * captured String is passed to setLabel along with a C0.A_2 argument.
 */
package fun.harshit.keelmoney.ui;

public final class MoneyUnaryDispatch implements W1.c_2 {
    public final int kind;
    public final Object captured;

    public MoneyUnaryDispatch(Object captured, int kind) { this.kind = kind; this.captured = captured; }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return MoneyHomeKt.setCounter(
                    (Integer) arg, (L.g0_2) this.captured);
            default: return MoneyKitKt.setLabel(
                    (String) this.captured, (C0.A_2) arg);
        }
    }
}
