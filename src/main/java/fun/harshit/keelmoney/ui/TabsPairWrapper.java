/*
 * Pairs one untyped subject with an X.q_2 state and two ints, and sends them to one of four
 * renderers chosen by kind: a stat tile, a tile grid, the spent hero or the month bar.
 */
package fun.harshit.keelmoney.ui;

public final class TabsPairWrapper implements W1.e_2 {
    public final int kind;
    /**
     * The subject's required type depends on kind: Tile for 0, List for 1, MoneyCtx for 2 and
     * MonthNav for any other value.
     */
    public final Object subject;
    public final X.q_2 state;
    public final int width;
    public final int height;

    public TabsPairWrapper(Object subject, X.q_2 state, int width, int height, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.state = state;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // A subject of the wrong type throws ClassCastException only when invoke runs, not at
        // construction. A null subject passes every cast here.
        switch (this.kind) {
            case 0: return TabsKt.statTileRender((Tile) this.subject,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            case 1: return TabsKt.tileGridRender((java.util.List) this.subject,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            case 2: return TabsKt.spentHeroRender((MoneyCtx) this.subject,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.monthBarRender((MonthNav) this.subject,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
