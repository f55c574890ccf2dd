/*
 * Binds a target object and an index to a kind so that a two-argument invoke can forward the
 * target, the index and both arguments to callCryptoPanel, summaryCard or posPill.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.Paper;
import fun.harshit.keelmoney.markets.data.PaperPos;

public final class PairDispatchFn implements W1.e_2 {
    public final int kind;
    public final Object target;
    public final int index;

    /**
     * The kind comes last and the index second, so new PairDispatchFn(p, 2, 1) stores index 2 and
     * kind 1 and runs summaryCard.
     */
    public PairDispatchFn(Object o, int i, int i1) {
        this.kind = i1;
        this.target = o;
        this.index = i;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind2 = this.kind;
        L.m_2 composer = (L.m_2) o;
        // The second argument must be an Integer; a null there throws NullPointerException on
        // unboxing before any case runs.
        int intValue = ((Integer)o1).intValue();
        switch (kind2) {
            case 0:
                return MarketBoardsKt.callCryptoPanel((W1.c_2) this.target, this.index, composer, intValue);
            case 1:
                return StrategiesUiKt.summaryCard((Paper.State) this.target, this.index, composer, intValue);
            default:
                return StrategiesUiKt.posPill((PaperPos) this.target, this.index, composer, intValue);
        }
    }
}
