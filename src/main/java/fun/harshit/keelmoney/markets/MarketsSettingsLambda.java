/*
 * One-argument function whose two Object captures are read differently by variant. Variant 0
 * treats them as a Context and a j0 and hands a Uri argument to writeBackup. Any other value
 * treats them as a Quote and a Double and hands an A_2 argument to describeQuote.
 */
package fun.harshit.keelmoney.markets;

import C0.A_2;
import L.j0;
import W1.c_2;
import android.content.Context;
import android.net.Uri;
import fun.harshit.keelmoney.markets.data.Quote;

public final class MarketsSettingsLambda implements c_2 {
    public final int variant;
    public final Object context;
    public final Object state;

    public MarketsSettingsLambda(int i, Object obj, Object obj2) {
        this.variant = i;
        this.context = obj;
        this.state = obj2;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                Uri uri = (Uri) obj;
                Context context = (Context) this.context;
                j0 mutableState = (j0) this.state;
                return MarketsSectionKt$MarketsSettings$1.invoke$lambda$6$writeBackup(context, mutableState, uri);
            // The field named context holds a Context only in case 0; in this branch it holds the
            // Quote.
            default:
                A_2 receiver = (A_2) obj;
                return MarketsSectionKt$MiniTicker$2.describeQuote((Quote) this.context, (Double) this.state, receiver);
        }
    }
}
