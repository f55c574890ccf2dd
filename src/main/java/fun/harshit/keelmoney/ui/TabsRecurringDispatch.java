/*
 * Binds a MoneyCtx and a Recurring into a no-argument action. Kind 0 handles a click in the
 * coming-up list, and any other kind selects the entry from the recurring tab, with both receiving
 * the same pair.
 */
package fun.harshit.keelmoney.ui;

public final class TabsRecurringDispatch implements W1.a_2 {
    public final int kind;
    public final MoneyCtx ctx;
    public final fun.harshit.keelmoney.data.Recurring recurring;

    public TabsRecurringDispatch(MoneyCtx ctx, fun.harshit.keelmoney.data.Recurring recurring, int kind) {
        this.kind = kind;
        this.ctx = ctx;
        this.recurring = recurring;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: return TabsKt$ComingUp$2.onRecurringClick(
                    this.ctx, this.recurring);
            default: return TabsKt$RecurringTab$3$1$2$1.selectRecurring(
                    this.ctx, this.recurring);
        }
    }
}
