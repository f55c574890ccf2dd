/*
 * Captures the arguments of AppTheme.StyledCard and calls it again with the supplied composer on
 * each invoke; the second argument is ignored.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LabeledFieldContent implements Function2 {
    public final X.q_2 modifier;
    public final String text;
    public final String secondaryText;
    public final float weight;
    public final Function2 content;
    public final int changed;
    public final int changed2;

    public LabeledFieldContent(X.q_2 modifier, String text, String secondaryText, float weight, Function2 content, int changed, int changed2) {
        this.modifier = modifier;
        this.text = text;
        this.secondaryText = secondaryText;
        this.weight = weight;
        this.content = content;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        L.m_2 composer = (L.m_2) o;
        // Only changed goes through L.d_2.a0 with bit 0 forced on, so 2 becomes 3; changed2 is
        // passed unaltered as the last argument.
        int changedFlags = L.d_2.a0(this.changed | 1);
        AppTheme.StyledCard(this.modifier, this.text, this.secondaryText, this.weight, this.content, composer, changedFlags, this.changed2);
        return Unit.INSTANCE;
    }
}
