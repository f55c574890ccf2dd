/*
 * Holds what a party detail needs: the Party, a Recurring, a MoneyCtx, an Android Context, a
 * helper and a list of items. On invoke it builds that detail content into whichever t.q_2 scope
 * it receives.
 */
package fun.harshit.keelmoney.ui;

public final class PartyDetailBinder implements W1.c_2 {
    public final java.util.List items;
    public final MoneyCtx ctx;
    public final fun.harshit.keelmoney.data.Party party;
    public final fun.harshit.keelmoney.data.Recurring recurring;
    public final android.content.Context context;
    public final H1.a3 helper;

    /**
     * Constructor order (party, recurring, ctx, context, helper, items) differs from the order
     * passed in invoke (items first), so check both when adding or moving a field.
     */
    public PartyDetailBinder(fun.harshit.keelmoney.data.Party party, fun.harshit.keelmoney.data.Recurring recurring, MoneyCtx ctx, android.content.Context context, H1.a3 helper, java.util.List items) {
        this.items = items;
        this.ctx = ctx;
        this.party = party;
        this.recurring = recurring;
        this.context = context;
        this.helper = helper;
    }

    @Override
    public Object invoke(Object scope) {
        return TabsKt$PartyDetail$1.buildDetailContent(this.items,
                this.ctx,
                this.party,
                this.recurring,
                this.context,
                this.helper,
                (t.q_2) scope);
    }
}
