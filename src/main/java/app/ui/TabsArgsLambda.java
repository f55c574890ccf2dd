/*
 * Two-argument callback that holds three values plus an index and forwards them by mode. Mode 0
 * goes to ComposeHelpers.textButton, mode 1 to LabelPair.render, and any other mode to
 * TabsKt.renderTabs, whose result it returns. The four-argument constructor always builds mode 1,
 * storing detail in first and text in second.
 */
package app.ui;

import fun.harshit.keelmoney.ui.MoneyCtx;
import fun.harshit.keelmoney.ui.TabsKt;

import java.util.List;
import java.util.Map;

public final class TabsArgsLambda implements W1.e_2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;

    public TabsArgsLambda(String text, String detail, X.q_2 modifier, int index) {
        this.mode = 1;
        this.second = text;
        this.first = detail;
        this.third = modifier;
        this.index = index;
        float f = ScreenDimens.SmallSize;
    }

    public TabsArgsLambda(Object first, Object second, Object third, int index, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.index = index;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                ComposeHelpers.textButton((W1.a_2) this.first, (String) this.second, (X.q_2) this.third, composer, L.d_2.a0(this.index | 1));
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                String str = (String) this.first;
                float f = ScreenDimens.SmallSize;
                // The stored pair is swapped back, e.g. new TabsArgsLambda("A", "B", m, 0) calls
                // render("A", "B", ...) with second first.
                LabelPair.render((String) this.second, str, (X.q_2) this.third, composer, L.d_2.a0(this.index | 1));
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                // Unlike modes 0 and 1, renderTabs gets index and the Integer unchanged.
                int changed = (Integer) obj2;
                return TabsKt.renderTabs((MoneyCtx) this.first, (List) this.second, (Map) this.third, this.index, composer, changed);
            }
        }
    }
}
