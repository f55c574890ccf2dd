/*
 * Holds two captured objects and a double and, on invoke(), casts the objects per kind and passes
 * them with the double to one of three alert handlers.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * A no-argument action that forwards two captures plus a double:
 * invoke does <verb>(first, second, value). kind 0
 * ensureDefaultCondition, 1 startCreateDraft, otherwise selectType.
 */
public final class DoubleArgAction implements W1.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final double value;

    /**
     * value is a primitive and can never be null, while first and second get no type check until
     * invoke() casts them.
     */
    public DoubleArgAction(Object first, Object second, double value, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return
                    MarketAlertsKt$MarketAlertsDialog$5.ensureDefaultCondition((V.x_2) first, (L.j0) second, value);
            case 1:
                return
                    MarketAlertsKt$MarketAlertsDialog$5$1$2.startCreateDraft((V.x_2) first, (L.j0) second, value);
            // Any kind other than 0 or 1 expects a CondDraft and a String.
            default:
                return
                    MarketAlertsKt$CondEditor$1$1$1$1.selectType((CondDraft) first, (String) second, value);
        }
    }
}
