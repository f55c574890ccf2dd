/*
 * Captures a MoneyCtx and an index and forwards them, with the composer cast to L.m_2 and changed
 * cast to Integer, to the trend block renderer for kind 0 or the overview charts renderer for any
 * other kind.
 */
package fun.harshit.keelmoney.ui;

public final class TabsPairCapture implements W1.e_2 {
    public final int kind;
    public final MoneyCtx ctx;
    public final int index;

    public TabsPairCapture(MoneyCtx ctx, int index, int kind) {
        this.kind = kind;
        this.ctx = ctx;
        this.index = index;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0: return TabsKt.trendBlockRender(this.ctx,
                    this.index,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.overviewChartsRender(this.ctx,
                    this.index,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
