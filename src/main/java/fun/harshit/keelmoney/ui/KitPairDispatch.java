/*
 * Holds a label, an X.q_2 state and two ints, and on invoke hands them, together with the composer
 * and changed value it receives, to one of two render functions chosen by kind.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Kit and Tabs.
public final class KitPairDispatch implements W1.e_2 {
    public final int kind;
    public final java.lang.String label;
    public final X.q_2 state;
    public final int width;
    public final int height;

    public KitPairDispatch(java.lang.String label, X.q_2 state, int width, int height, int kind) {
        this.kind = kind;
        this.label = label;
        this.state = state;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Only kind 0 reaches the category tile. Every other value, including negatives, falls
        // through to the caption renderer.
        switch (this.kind) {
            case 0: return MoneyKitKt.invokeCategoryTile(this.label,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
            default: return TabsKt.captionRender(this.label,
                    this.state,
                    this.width,
                    this.height,
                    (L.m_2) composer, (Integer) changed);
        }
    }
}
