/*
 * Maps its argument according to mode. Modes 0 and 1 scale an Integer. Mode 2 calls
 * InsightsKitKt.describeImportance with factor, and any other mode calls SyncEngine.tryPut with
 * factor and a SyncRec.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.markets.sync.SyncEngine;
import fun.harshit.keelmoney.markets.sync.SyncRec;

public final class ValueScaler implements W1.c_2 {
    public final int mode;
    public final int factor;

    @Override
    public final Object invoke(Object o) {
        switch (mode) {
            case 0:
                int c = (Integer) o;
                // Integer division truncates toward zero before multiplying. For example, 12 with
                // factor 3 gives 2 * 3 = 6, and -7 gives -1 * 3 = -3.
                return c / 5 * factor;

            case 1:
                c = (Integer) o;
                // Negation applies to the truncated quotient. For example, 12 with factor 3 gives
                // -6, and 4 gives 0.
                return -(c / 5) * factor;

            case 2:
                C0.A_2 it = (C0.A_2) o;
                return InsightsKitKt
                        .describeImportance(factor, it);

            default:
                return SyncEngine.tryPut(factor,
                        (SyncRec) o);
        }
    }

    public ValueScaler(int mode, int i) {
        this.mode = mode;
        this.factor = i;
    }
}
