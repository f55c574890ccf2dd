/*
 * Two-argument function whose invoke takes an m_2 and an Integer and forwards them, after seven
 * captured values, to one of two functions. The constructor that built the instance fixes variant.
 * The one taking a Tone sets 0 and leads to InsightsEventsKt.recomposeFigCell. The one taking an
 * a_2 sets 1 and leads to ChartControlsKt.recomposePill. The shared field extra holds the Tone or
 * the a_2, so each branch casts it back to the type its constructor stored.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;
import W1.e_2;
import X.q_2;
import fun.harshit.keelmoney.markets.ui.ChartControlsKt;
import L.m_2;

public final class InsightsEventsLambda implements e_2 {
    public final int variant;
    public final String text;
    public final String label;
    public final q_2 query;
    public final Object extra;
    public final boolean flag;
    public final int count;
    public final int offset;

    public InsightsEventsLambda(String str, String str2, q_2 modifier, Tone tone, boolean z, int i, int i2) {
        this.variant = 0;
        this.text = str;
        this.label = str2;
        this.query = modifier;
        this.extra = tone;
        this.flag = z;
        this.count = i;
        this.offset = i2;
    }

    /**
     * The parameters come in a different order than in the first constructor: the boolean is
     * second here, while str2 still goes to label.
     */
    public InsightsEventsLambda(String str, boolean z, a_2 function0, q_2 modifier, String str2, int i, int i2) {
        this.variant = 1;
        this.text = str;
        this.flag = z;
        this.extra = function0;
        this.query = modifier;
        this.label = str2;
        this.count = i;
        this.offset = i2;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        // The fields are final and each constructor sets variant together with extra, so the cast
        // of extra in each branch matches what was stored.
        switch (this.variant) {
            case 0:
                m_2 composer2 = (m_2) obj;
                int intValue = ((Integer) obj2).intValue();
                int count = this.count;
                int offset = this.offset;
                return InsightsEventsKt.recomposeFigCell(this.text, this.label, this.query, (Tone) this.extra, this.flag, count, offset, composer2, intValue);
            default:
                m_2 composer22 = (m_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                int count2 = this.count;
                int offset2 = this.offset;
                return ChartControlsKt.recomposePill(this.text, this.flag, (a_2) this.extra, this.query, this.label, count2, offset2, composer22, intValue2);
        }
    }
}
