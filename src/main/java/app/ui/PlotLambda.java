/*
 * Replays one of two composable calls when invoked with a composer and an Integer. Kind 0
 * re-enters PanelContent.RenderPanel and returns J1.H_2.a, while kind 1 calls PlotUiKt.panelChart
 * and returns its result. Each constructor fixes kind. The panel and data fields hold a modifier
 * and a content lambda for kind 0, but a PPanel and a PData for kind 1.
 */
package app.ui;

import fun.harshit.keelmoney.markets.data.PData;
import fun.harshit.keelmoney.markets.data.PPanel;
import fun.harshit.keelmoney.markets.ui.PlotUiKt;

public final class PlotLambda implements W1.e_2 {
    public final Object panel;
    public final float strokeWidth;
    public final Object data;
    public final int changedBits;
    public final int kind;

    /**
     * RenderPanel uses this form to re-register itself with the same modifier, stroke width,
     * content and changed bits.
     */
    public PlotLambda(X.q_2 modifier, float strokeWidth, W1.e_2 content, int changedBits) {
        this.kind = 0;
        this.panel = modifier;
        this.strokeWidth = strokeWidth;
        this.data = content;
        this.changedBits = changedBits;
    }

    public PlotLambda(PPanel panel, PData data, float strokeWidth, int changedBits) {
        this.kind = 1;
        this.panel = panel;
        this.data = data;
        this.strokeWidth = strokeWidth;
        this.changedBits = changedBits;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // The Integer is discarded after a null check, and changedBits goes back through
                // L.d_2.a0 with bit 0 set.
                PanelContent.RenderPanel((X.q_2) panel, strokeWidth, (W1.e_2) data, composer, L.d_2.a0(changedBits | 1));
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                int time = (Integer) obj2;
                // Kind 1 passes the raw changedBits and the unboxed Integer as separate arguments
                // instead.
                return PlotUiKt.panelChart((PPanel) panel, (PData) data, strokeWidth, changedBits, composer, time);
            }
        }
    }
}
