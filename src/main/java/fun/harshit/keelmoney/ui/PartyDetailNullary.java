/*
 * Binds an Android Context, an item and a helper into a no-argument action that opens a person,
 * either for a Party or for a Txn depending on kind.
 */
package fun.harshit.keelmoney.ui;

public final class PartyDetailNullary implements W1.a_2 {
    public final int kind;
    public final android.content.Context context;
    public final Object item;
    public final H1.a3 helper;

    public PartyDetailNullary(android.content.Context context, Object item, H1.a3 helper,
            int kind) {
        this.kind = kind;
        this.context = context;
        this.item = item;
        this.helper = helper;
    }

    @Override
    public Object invoke() {
        // Item is untyped. Kind 0 requires a Party and every other kind a Txn, and a mismatch
        // throws ClassCastException only when the action fires.
        switch (this.kind) {
            case 0:
                return TabsKt$PartyDetail$1$1$1$2$1.openInKeelPeople(this.context,
                        (fun.harshit.keelmoney.data.Party) this.item, this.helper);
            default:
                return TabsKt$TxnDetail$2$1$1$3$1.openPersonOrWarn(this.context,
                        (fun.harshit.keelmoney.data.Txn) this.item, this.helper);
        }
    }
}
