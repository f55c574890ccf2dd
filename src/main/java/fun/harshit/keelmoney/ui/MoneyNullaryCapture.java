/*
 * Turns a captured one-argument callback into a no-argument action, with kind fixing the argument
 * it is called with: null through one of two helpers for kinds 0 and 1, true for kind 2, and false
 * for 3 or any other value.
 */
package fun.harshit.keelmoney.ui;

public final class MoneyNullaryCapture implements W1.a_2 {
    public final int kind;
    public final W1.c_2 callback;

    public MoneyNullaryCapture(W1.c_2 callback, int kind) { this.kind = kind; this.callback = callback; }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: return MoneyHomeKt$MoneyScreen$1$1$1$1.invokeWithNull(this.callback);
            case 1: return MoneyHomeKt$MoneyScreen$1$1$1$2.invokeWithNull(this.callback);
            case 2: return MoneyHomeKt.invokeWithTrue(this.callback);
            default: return MoneyHomeKt.invokeWithFalse(this.callback);
        }
    }
}
