/*
 * Holds the arguments for one of four composable calls and replays the chosen one when invoked
 * with two arguments. The fields are loosely typed and reinterpreted per kind: text is a String
 * for kinds 0 and 3, a Set for kind 1 and any object for kind 2, and onAction is cast to a
 * different function type in kind 2.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsTechnicalKt;

import java.util.List;
import java.util.Set;

public final class InsightsLambda implements W1.e_2 {
    public final int kind;
    public final J1.f_2 onAction;
    public final Object items;
    public final Object text;
    public final J1.f_2 onSelect;
    public final int changed;

    /**
     * Fixes kind 1, which pairs the Set with selectionGroup.
     */
    public InsightsLambda(W1.a_2 onAction, X.q_2 items, Set text, T.b_2 onSelect, int changed) {
        this.kind = 1;
        this.onAction = onAction;
        this.items = items;
        this.text = text;
        this.onSelect = onSelect;
        this.changed = changed;
    }

    /**
     * Takes the kind as an argument; it serves kinds 0 and 2, whose calls both take a W1.f_2 as
     * their fourth argument.
     */
    public InsightsLambda(Object text, X.q_2 items, J1.f_2 onAction, W1.f_2 onSelect, int changed, int kind) {
        this.kind = kind;
        this.text = text;
        this.items = items;
        this.onAction = onAction;
        this.onSelect = onSelect;
        this.changed = changed;
    }

    /**
     * Fixes kind 3, whose call takes the List, the String and the two callbacks.
     */
    public InsightsLambda(List items, String text, W1.c_2 onSelect, W1.a_2 onAction, int changed) {
        this.kind = 3;
        this.items = items;
        this.text = text;
        this.onSelect = onSelect;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                final L.m_2 obj1 = (L.m_2)p1;
                ((Integer)p2).intValue();
                PaperLists.titledSection((String)this.text, (X.q_2)this.items, (W1.a_2)this.onAction, (W1.f_2)this.onSelect, obj1, L.d_2.a0(this.changed | 0x1));
                return J1.H_2.a;
            case 1:
                final L.m_2 obj2 = (L.m_2)p1;
                ((Integer)p2).intValue();
                AppTheme.selectionGroup((W1.a_2)this.onAction, (X.q_2)this.items, (Set)this.text, (T.b_2)this.onSelect, obj2, L.d_2.a0(this.changed | 0x1));
                return J1.H_2.a;
            case 2:
                final L.m_2 obj3 = (L.m_2)p1;
                ((Integer)p2).intValue();
                AppTheme.keyedContent(this.text, (X.q_2)this.items, (W1.e_2)this.onAction, (W1.f_2)this.onSelect, obj3, L.d_2.a0(this.changed | 0x1));
                return J1.H_2.a;
            default:
                // Unlike the other kinds, changed and the second argument are forwarded as they
                // are, without setting the lowest bit.
                return InsightsTechnicalKt.technicalInsightsContent((List)this.items, (String)this.text, (W1.c_2)this.onSelect, (W1.a_2)this.onAction, this.changed, (L.m_2)p1, ((Integer)p2).intValue());
        }
    }
}
