/*
 * Two-argument function that passes an m_2, an unboxed Integer and six captured values to
 * MarketsSectionKt.recomposeMarketsPage when variant is 0, or to recomposeMarketsPageAgain for any
 * other variant. Both calls take the captures in the same order (title, header, footer, state,
 * width, height) with the two arguments last, so only the target function differs.
 */
package fun.harshit.keelmoney.markets;

import L.m_2;
import W1.a_2;
import W1.c_2;
import W1.e_2;
import X.q_2;

public final class MarketsSectionLambda implements e_2 {
    public final int variant;
    public final String title;
    public final a_2 header;
    public final c_2 footer;
    public final q_2 state;
    public final int width;
    public final int height;

    /**
     * The last int, i3, becomes variant; i and i2 are stored as width and height and passed
     * through without being read here.
     */
    public MarketsSectionLambda(String str, a_2 function0, c_2 oneArgFunction, q_2 modifier, int i, int i2, int i3) {
        variant = i3;
        title = str;
        header = function0;
        footer = oneArgFunction;
        state = modifier;
        width = i;
        height = i2;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        // In either branch, a second argument that is not an Integer fails with ClassCastException
        // before any captured value is used.
        switch (this.variant) {
            case 0:
                m_2 composer2 = (m_2) obj;
                int intValue = ((Integer) obj2).intValue();
                String str = this.title;
                a_2 function0 = this.header;
                c_2 oneArgFunction = this.footer;
                q_2 modifier = this.state;
                int i = this.width;
                int i2 = this.height;
                return MarketsSectionKt.recomposeMarketsPage(str, function0, oneArgFunction, modifier, i, i2, composer2, intValue);
            default:
                m_2 composer22 = (m_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                String str2 = this.title;
                a_2 function02 = this.header;
                c_2 oneArgFunction2 = this.footer;
                q_2 modifier2 = this.state;
                int i3 = this.width;
                int i4 = this.height;
                return MarketsSectionKt.recomposeMarketsPageAgain(str2, function02, oneArgFunction2, modifier2, i3, i4, composer22, intValue2);
        }
    }
}
