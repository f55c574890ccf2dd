/*
 * Stores the arguments of one ComposeHelpers.drawWeightedPanel call and replays them each time
 * invoke runs with a composer and an Integer. The stored range, onClick, modifier, title, content,
 * weight and shape pass through unchanged.
 */
package app.ui;

public final class ChartComposable implements W1.e_2 {

    public final d0.g_2 range;

    public final W1.a_2 onClick;

    public final X.q_2 modifier;

    public final String title;

    public final W1.f_2 content;

    public final float weight;

    public final T.b_2 shape;

    public final int flags;

    public final int flags2;

    @Override
    public final Object invoke(Object o, Object o2) {
        L.m_2 composer = (L.m_2) o;
        ((Integer) o2).getClass();
        // The Integer argument is only cast and null-checked through getClass. The changed value
        // comes from the stored flags with bit 1 set, passed through L.d_2.a0.
        int changed1 = L.d_2
                .a0(flags | 1);
        T.b_2 shape = this.shape;
        // flags2 is passed on unchanged as the last argument, after the changed value.
        int mask1 = flags2;
        ComposeHelpers.drawWeightedPanel(
                range, onClick, modifier, title,
                content, weight, shape, composer,
                changed1, mask1);
        return J1.H_2.a;
    }

    public ChartComposable(d0.g_2 range,
            W1.a_2 onClick, X.q_2 modifier,
            String title, W1.f_2 content,
            float weight, T.b_2 shape, int flags,
            int flags2) {
        this.range = range;
        this.onClick = onClick;
        this.modifier = modifier;
        this.title = title;
        this.content = content;
        this.weight = weight;
        this.shape = shape;
        this.flags = flags;
        this.flags2 = flags2;
    }
}
