/*
 * Captures an int and one object, then on invoke() forwards both to a handler whose argument order
 * differs by kind.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * A no-argument action for an item index; the constructor picks the kind.
 * kind 0 onLineSelected(target, value), 1 setPendingIndex(value, target).
 */
public final class ActionThunk implements W1.a_2 {
    public final int kind;
    public final int value;
    public final Object target;

    /**
     * Sets kind 1, so invoke() casts target back to L.j0 and passes value first.
     */
    public ActionThunk(int value, L.j0 target) {
        this.kind = 1;
        this.value = value;
        this.target = target;
    }

    /**
     * Sets kind 0; target must stay a W1.c_2 for the cast in invoke() to succeed.
     */
    public ActionThunk(W1.c_2 target, int value) {
        this.kind = 0;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return
                    MarketAlertsKt$LinePicker$2.onLineSelected((W1.c_2) target, value);
            default:
                return
                    RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.setPendingIndex(value, (L.j0) target);
        }
    }
}
