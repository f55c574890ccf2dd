/*
 * Adapts a composer callback that takes a composer and an Integer into one of two beat-miss card
 * renderers, passing the captured detail and index along with both call arguments. $type 0 picks
 * the content renderer, and any other value picks the entry renderer.
 */
package fun.harshit.keelmoney.insights;

import functions.TwoArgFunction;

import runtime.Composer2;

public final class DetailInvoker implements TwoArgFunction {
    public final int $type;
    public final EventDetail detail;
    public final int index;

    public DetailInvoker(EventDetail detail, int index, int type) {
        this.$type = type;
        this.detail = detail;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int $type = this.$type;
        Composer2 composer2 = (Composer2) composer;
        // This local shadows the field: it is the call's second argument, and both it and
        // this.index are passed on.
        int index = (Integer) changed;
        switch ($type) {
            case 0:
                return InsightsEventsKt.beatMissCardContent(this.detail, this.index, composer2, index);
            default:
                return InsightsEventsKt.beatMissCardEntry(this.detail, this.index, composer2, index);
        }
    }
}
