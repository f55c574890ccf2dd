/*
 * Captures a Txn, a MoneyCtx, an edit action and an index, and renders the transaction detail with
 * them whenever it is invoked with a composer and changed value.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Tabs.
public final class TabsTxnPairDispatch implements W1.e_2 {
    public final int kind;
    public final fun.harshit.keelmoney.data.Txn txn;
    public final MoneyCtx ctx;
    public final W1.a_2 onEdit;
    public final int index;

    public TabsTxnPairDispatch(fun.harshit.keelmoney.data.Txn txn, MoneyCtx ctx,
            W1.a_2 onEdit, int index, int kind) {
        this.kind = kind;
        this.txn = txn;
        this.ctx = ctx;
        this.onEdit = onEdit;
        this.index = index;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Kind 0 uses txnDetailPage and every other value uses txnDetailRender. Both receive the
        // same four captured values in the same order.
        switch (this.kind) {
            case 0: return TabsKt.txnDetailPage(this.txn,
                    this.ctx,
                    this.onEdit,
                    this.index,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.txnDetailRender(this.txn,
                    this.ctx,
                    this.onEdit,
                    this.index,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
