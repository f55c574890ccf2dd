/*
 * Two-argument callback with four kinds, each set by its own constructor. Kind 0 calls
 * ComposeHelpers.selectableList, kind 1 ComposeHelpers.statusLabel, kind 2
 * InsightsEventsKt.renderEventList, and any other kind StrategiesUiKt.renderPaperTrade. payload
 * and source hold different types per kind. For example, payload is a List for kinds 0 and 2, a
 * modifier for kind 1 and a PaperTrade for kind 3.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsEventsKt;
import fun.harshit.keelmoney.markets.data.PaperTrade;
import fun.harshit.keelmoney.markets.ui.StrategiesUiKt;

import java.util.List;

public final class TradeArgsLambda implements W1.e_2 {
    public final int kind;
    public final Object payload;
    public final boolean flag;
    public final Object source;
    public final int requestId;

    public TradeArgsLambda(PaperTrade paperTrade, boolean flag, W1.a_2 action, int requestId) {
        this.kind = 3;
        this.payload = paperTrade;
        this.flag = flag;
        this.source = action;
        this.requestId = requestId;
    }

    public TradeArgsLambda(String text, X.q_2 modifier, boolean flag, int requestId) {
        this.kind = 1;
        // source holds the text for kinds 1 and 2 and the W1.a_2 action for kinds 0 and 3.
        this.source = text;
        this.payload = modifier;
        this.flag = flag;
        this.requestId = requestId;
    }

    public TradeArgsLambda(List list, String text, boolean flag, int requestId) {
        this.kind = 2;
        this.payload = list;
        this.source = text;
        this.flag = flag;
        this.requestId = requestId;
    }

    public TradeArgsLambda(boolean flag, W1.a_2 action, List list, int requestId) {
        this.kind = 0;
        this.flag = flag;
        this.source = action;
        this.payload = list;
        this.requestId = requestId;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).intValue();
                // Kinds 0 and 1 return J1.H_2.a and pass requestId through L.d_2.a0 with its
                // lowest bit set; kinds 2 and 3 pass it unchanged with the Integer and return the
                // callee's result.
                ComposeHelpers.selectableList(this.flag, (W1.a_2) this.source, (List) this.payload, composer, L.d_2.a0(this.requestId | 1));
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                ComposeHelpers.statusLabel((String) this.source, (X.q_2) this.payload, this.flag, composer, L.d_2.a0(this.requestId | 1));
                return J1.H_2.a;
            }
            case 2:
                return InsightsEventsKt.renderEventList((List) this.payload, (String) this.source, this.flag, this.requestId, (L.m_2) obj, (Integer) obj2);
            default:
                return StrategiesUiKt.renderPaperTrade((PaperTrade) this.payload, this.flag, (W1.a_2) this.source, this.requestId, (L.m_2) obj, (Integer) obj2);
        }
    }
}
