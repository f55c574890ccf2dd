/*
 * Two-argument W1.e_2 callback that stores the arguments of one of four renderers and forwards
 * them when invoked with a composer (L.m_2) and an Integer. Each constructor fixes kind and fills
 * the shared fields state, first, second, third and title, so one field holds a different type per
 * kind. invoke switches on kind and casts the fields back. Kinds 0 and 1 call ComposeHelpers and
 * return J1.H_2.a. Kind 2 returns what renderInsightCard returns, and every other kind returns
 * what renderChartControls returns.
 */
package app.ui;

import app.api.ApiRecord;

import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.markets.ui.ChartControlsKt;

import java.util.List;

public final class ChartControlsArgsLambda implements W1.e_2 {
    public final int kind;
    /**
     * Holds the ApiRecord for kind 2, the text for kinds 0 and 1, and the list for kind 3.
     */
    public final Object state;
    public final Object second;
    public final X.q_2 first;
    public final String title;
    public final Object third;
    public final int flags;
    public final int extraFlags;

    public ChartControlsArgsLambda(ApiRecord record, W1.a_2 onClick, X.q_2 modifier, String title, W1.f_2 content, int flags, int extraFlags) {
        this.kind = 2;
        this.state = record;
        this.second = onClick;
        this.first = modifier;
        this.title = title;
        this.third = content;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    public ChartControlsArgsLambda(String title, X.q_2 modifier, CardStyle style, String text, W1.a_2 onClick, int flags, int extraFlags) {
        this.kind = 0;
        this.title = title;
        this.first = modifier;
        this.third = style;
        this.state = text;
        this.second = onClick;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    public ChartControlsArgsLambda(List list, X.q_2 modifier, String title, String text, k0.g_2 option, int flags, int extraFlags) {
        this.kind = 1;
        this.third = list;
        this.first = modifier;
        this.title = title;
        this.state = text;
        this.second = option;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    public ChartControlsArgsLambda(List list, String title, W1.c_2 onSelect, X.q_2 modifier, W1.c_2 onChange, int flags, int extraFlags) {
        // Kind 3 keeps its list in state, while kind 1 keeps its list in third.
        this.kind = 3;
        this.state = list;
        this.title = title;
        this.third = onSelect;
        this.first = modifier;
        this.second = onChange;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // flags reaches L.d_2.a0 with its lowest bit set, while extraFlags is passed
                // unchanged; kind 1 does the same.
                ComposeHelpers.actionCard(this.title, this.first, (CardStyle) this.third, (String) this.state, (W1.a_2) this.second, composer, L.d_2.a0(this.flags | 1), this.extraFlags);
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                ComposeHelpers.listSection((List) this.third, this.first, this.title, (String) this.state, (k0.g_2) this.second, composer, L.d_2.a0(this.flags | 1), this.extraFlags);
                return J1.H_2.a;
            }
            case 2:
                // Kinds 2 and 3 pass flags unchanged and hand over the Integer itself, returning
                // whatever the callee returns.
                return InsightsKitKt.renderInsightCard((ApiRecord) this.state, (W1.a_2) this.second, this.first, this.title, (W1.f_2) this.third, this.flags, this.extraFlags, (L.m_2) obj, (Integer) obj2);
            default:
                return ChartControlsKt.renderChartControls((List) this.state, this.title, (W1.c_2) this.third, this.first, (W1.c_2) this.second, this.flags, this.extraFlags, (L.m_2) obj, (Integer) obj2);
        }
    }
}
