/*
 * Replays one of six composable calls with captured arguments when invoked with a composer and an
 * Integer, choosing by the kind the caller supplies. The calls are AppTheme.ClickableCard,
 * InsightsBriefKt.renderGroupCard, three InsightsKitKt renderers and ChartsKt.recomposeChartPanel.
 * The three constructors differ only in parameter types and in which field receives which
 * argument. The caller must pair each constructor with a kind whose casts fit the stored values,
 * or invoke throws ClassCastException.
 */
package app.ui;

import app.sync.SwrState;
import fun.harshit.keelmoney.insights.Group;
import fun.harshit.keelmoney.insights.InsightsBriefKt;
import fun.harshit.keelmoney.insights.InsightsKitKt;
import fun.harshit.keelmoney.markets.ui.ChartsKt;

public final class ChartLambda implements W1.e_2 {
    /**
     * Must be a W1.a_2 for kinds 0 and 2, a Group for kind 1, a String for kinds 3 and 5 and a
     * SwrState for kind 4.
     */
    public final Object primary;
    /**
     * Must be the X.q_2 modifier for kinds 0 to 4, but a String for kind 5.
     */
    public final Object secondary;
    /**
     * Must be a W1.f_2 for kinds 0 and 5, a W1.c_2 for kind 1, a W1.e_2 for kinds 2 and 3 and a
     * String for kind 4.
     */
    public final Object content;
    public final int changedBits;
    public final int defaultBits;
    public final int kind;

    public ChartLambda(Object primary, X.q_2 modifier, W1.e_2 content, int bits, int defaults, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = modifier;
        this.content = content;
        this.changedBits = bits;
        this.defaultBits = defaults;
    }

    /**
     * Fills secondary from its first argument and primary from its second, the slot order that
     * kinds 0 and 5 read back.
     */
    public ChartLambda(Object secondary, Object primary, W1.f_2 provider, int bits, int defaults, int kind) {
        this.kind = kind;

        this.secondary = secondary;
        this.primary = primary;
        this.content = provider;

        this.changedBits = bits;
        this.defaultBits = defaults;
    }

    /**
     * Takes content as a plain Object for kinds such as 4, where it is the String given to
     * renderFreshnessLine.
     */
    public ChartLambda(Object primary, Object content, X.q_2 modifier, int bits, int defaults, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = modifier;
        this.content = content;
        this.changedBits = bits;

        this.defaultBits = defaults;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // Only kind 0 checks the Integer for null and discards it, forwarding changedBits
                // with bit 0 set through L.d_2.a0 and returning J1.H_2.a. The other kinds pass the
                // raw bits and the unboxed Integer, and return the callee's result.
                AppTheme.ClickableCard((X.q_2) secondary, (W1.a_2) primary, (W1.f_2) this.content, composer, L.d_2.a0(changedBits | 1), defaultBits);
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return InsightsBriefKt.renderGroupCard((Group) primary, (W1.c_2) this.content, (X.q_2) secondary, changedBits, defaultBits, composer, i);
            }
            case 2: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return InsightsKitKt.renderPullRefresh((W1.a_2) primary, (X.q_2) secondary, (W1.e_2) this.content, changedBits, defaultBits, composer, i);
            }
            case 3: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return InsightsKitKt.renderSectionTitle((String) primary, (X.q_2) secondary, (W1.e_2) this.content, changedBits, defaultBits, composer, i);
            }
            case 4: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return InsightsKitKt.renderFreshnessLine((SwrState) primary, (String) this.content, (X.q_2) secondary, changedBits, defaultBits, composer, i);
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return ChartsKt.recomposeChartPanel((String) secondary, (String) primary, (W1.f_2) this.content, changedBits, defaultBits, composer, i);
            }
        }
    }
}
