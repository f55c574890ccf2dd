/*
 * Adapts two composable calls to W1.e_2, chosen by kind. Kind 0 forwards a list, a count, a
 * handler and a modifier to ComposeHelpers.renderList. Kind 1 forwards content, modifier, count
 * and a String to InsightsScreenKt.drawInsightsScreen. content holds a List or a W1.a_2, and
 * handler holds a W1.c_2 or a String, depending on the constructor, so the casts in invoke rely on
 * kind matching it.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsScreenKt;

import java.util.List;

public final class InsightsContentLambda implements W1.e_2 {
    public final Object content;
    public final int itemCount;
    public final Object handler;
    public final X.q_2 modifier;
    public final int flags;
    public final int extraFlags;
    public final int kind;

    /**
     * Sets kind 0; handler keeps its W1.c_2 and content keeps the List.
     */
    public InsightsContentLambda(List list, int count, W1.c_2 handler, X.q_2 modifier, int flags, int extraFlags) {
        kind = 0;
        content = list;
        itemCount = count;
        this.handler = handler;
        this.modifier = modifier;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    /**
     * Sets kind 1; the String goes into handler and the W1.a_2 into content.
     */
    public InsightsContentLambda(W1.a_2 content, X.q_2 modifier, int count, String spanContent, int flags, int extraFlags) {
        kind = 1;
        this.content = content;
        this.modifier = modifier;
        itemCount = count;
        handler = spanContent;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0: {
                L.m_2 composer1 = (L.m_2) p0;
                ((Integer) p1).getClass();
                // The flags value has its low bit set and goes through L.d_2.a0 before being
                // passed on.
                int flags = L.d_2.a0(this.flags | 1);
                X.q_2 modifier = this.modifier;
                int extra = extraFlags;
                ComposeHelpers.renderList((List) content, itemCount, (W1.c_2) handler, modifier, composer1, flags, extra);
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) p0;
                int changed = (Integer) p1;
                int f = this.flags;
                int ef = extraFlags;
                // Here flags goes through unchanged, and p1 is passed as the last argument.
                return InsightsScreenKt.drawInsightsScreen((W1.a_2) content, this.modifier, itemCount, (String) handler, f, ef, composer, changed);
            }
        }
    }
}
