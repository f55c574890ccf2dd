/*
 * Captures two objects and, when invoked with no arguments, passes both to one of six handlers
 * chosen by kind. The handlers pick a month, select a merchant, party or transaction, notify that
 * a transaction opened, or increment a counter.
 */
package fun.harshit.keelmoney.ui;

import L.g0_2;

// Lifted lambdas — Home and Tabs.
public final class MonthSheetDispatch implements W1.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * First and second are stored untyped, and each kind casts them differently, for example a
     * W1.c_2 and a YearMonth for kind 0 or a MoneyCtx and a Txn for kind 3. A mismatched pair only
     * fails, with ClassCastException, when invoke runs.
     */
    public MonthSheetDispatch(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: return MoneyHomeKt$MonthSheet$1$1$1.invokeWithMonth(
                    (W1.c_2) this.first, (java.time.YearMonth) this.second);
            case 1: return TabsKt$OverviewTab$1$1$5$1.selectMerchant(
                    (MoneyCtx) this.first, (fun.harshit.keelmoney.data.Slice) this.second);
            case 2: return TabsKt$PeopleTab$1$1$4$1.selectParty(
                    (MoneyCtx) this.first, (fun.harshit.keelmoney.data.Party) this.second);
            case 3: return TabsKt$TxnDetail$2$1$1$3$1.selectTxn(
                    (MoneyCtx) this.first, (fun.harshit.keelmoney.data.Txn) this.second);
            case 4: return TabsKt$dayGroups$3$1$1$3.notifyOpen(
                    (W1.c_2) this.first, (fun.harshit.keelmoney.data.Txn) this.second);
            default: return MoneyHomeKt.incrementCounter(
                    (L.j0) this.first, (g0_2) this.second);
        }
    }
}
