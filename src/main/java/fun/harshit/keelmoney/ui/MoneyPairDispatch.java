/*
 * Captures a label, a MoneyCtx, a click action and an int of flags. On invoke it forwards them,
 * with the composer and changed value, to a detail renderer chosen by kind.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Home and Tabs.
public final class MoneyPairDispatch implements W1.e_2 {
    public final int kind;
    public final java.lang.String label;
    public final MoneyCtx ctx;
    public final W1.a_2 onClick;
    public final int flags;

    public MoneyPairDispatch(java.lang.String label, MoneyCtx ctx,
            W1.a_2 onClick, int flags, int kind) {
        this.kind = kind;
        this.label = label;
        this.ctx = ctx;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Only kind 0 reaches the home detail pane. Any other kind renders the party detail, with
        // the same four captured values in the same order.
        switch (this.kind) {
            case 0: return MoneyHomeKt.detailPaneRestart(this.label,
                    this.ctx,
                    this.onClick,
                    this.flags,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.partyDetailRender(this.label,
                    this.ctx,
                    this.onClick,
                    this.flags,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
