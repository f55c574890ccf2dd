/*
 * Captures a MoneyCtx, an s.k0_2 state and two ints, and renders one of four tab views with them
 * when invoked with a composer and changed value.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Tabs.
public final class TabsPairDispatch implements W1.e_2 {
    public final int kind;
    public final MoneyCtx ctx;
    public final s.k0_2 state;
    public final int width;
    public final int height;

    /**
     * Kind is the last constructor argument but is assigned first. It is read only inside invoke,
     * so the order of these assignments has no effect.
     */
    public TabsPairDispatch(MoneyCtx ctx, s.k0_2 state, int width, int height, int kind) {
        this.kind = kind;
        this.ctx = ctx;
        this.state = state;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Kinds 0 to 2 pick the people, activity and recurring tab renderers. Kind 3 and every
        // other value go to recurringTabPage, and both recurring functions receive identical
        // arguments.
        switch (this.kind) {
            case 0: return TabsKt.peopleTabRender(this.ctx,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            case 1: return TabsKt.activityTabRender(this.ctx,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            case 2: return TabsKt.recurringTabRender(this.ctx,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.recurringTabPage(this.ctx,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
