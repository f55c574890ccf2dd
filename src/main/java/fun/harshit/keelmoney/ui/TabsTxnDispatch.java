/*
 * Forwards one argument with a captured MoneyCtx. Kinds 0 and 1 select a Txn, from the party
 * detail or from the tabs, while any other kind expects a t.q_2 scope and fills it with the empty
 * recurring content.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Tabs.
public final class TabsTxnDispatch implements W1.c_2 {
    public final int kind;
    public final MoneyCtx ctx;

    public TabsTxnDispatch(MoneyCtx ctx, int kind) {
        this.kind = kind;
        this.ctx = ctx;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return TabsKt$PartyDetail$1.selectTxn(
                    this.ctx, (fun.harshit.keelmoney.data.Txn) arg);
            case 1: return TabsKt.selectTxn(
                    this.ctx, (fun.harshit.keelmoney.data.Txn) arg);
            default: return TabsKt.recurringEmptyContent(
                    this.ctx, (t.q_2) arg);
        }
    }
}
