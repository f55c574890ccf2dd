/*
 * Adapts a captured one-argument callback so a String argument reaches it through one of three
 * helpers picked by kind (0, 1, or anything else). The argument is cast to String, so a non-String
 * value throws ClassCastException while null passes the cast.
 */
package fun.harshit.keelmoney.ui;

public final class MoneyUnaryCapture implements W1.c_2 {
    public final int kind;
    public final W1.c_2 callback;

    public MoneyUnaryCapture(W1.c_2 callback, int kind) { this.kind = kind; this.callback = callback; }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return MoneyHomeKt$MoneyScreen$1$1$1$1.invokeWithString(
                    this.callback, (java.lang.String) arg);
            case 1: return MoneyHomeKt$MoneyScreen$1$1$1$1$3$2.invokeWithString(
                    this.callback, (java.lang.String) arg);
            default: return MoneyHomeKt.invokeWithString(
                    this.callback, (java.lang.String) arg);
        }
    }
}
