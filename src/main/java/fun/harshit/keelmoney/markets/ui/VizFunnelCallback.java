/*
 * Single-argument drawing callback that hands stored funnel data, an index and an IntStateHolder,
 * plus the incoming DrawScope, to one of two handlers. Kind 0 selects the funnel stage picker, and
 * any other kind the waterfall selection updater.
 */
package fun.harshit.keelmoney.markets.ui;

import p0.FunnelData;

import L.IntStateHolder;
import W1.OneArgFunction;
import d0.DrawScope;

public final class VizFunnelCallback implements OneArgFunction {
    public final int kind;
    public final FunnelData data;
    public final int index;
    public final IntStateHolder state;

    public VizFunnelCallback(FunnelData data, int index, IntStateHolder state, int kind) {
        this.kind = kind;
        this.data = data;
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        // The DrawScope cast comes before the switch, so it applies to both kinds.
        DrawScope drawScope = (DrawScope) value;
        switch (kind) {
            case 0:
                return PlotVizBKt$vizBFunnel$3$1$1.pickFunnelStage(this.data, this.index, this.state, drawScope);
            default:
                return PlotVizBKt$vizBWaterfall$2$1$1.updateSelection(this.data, this.index, this.state, drawScope);
        }
    }
}
