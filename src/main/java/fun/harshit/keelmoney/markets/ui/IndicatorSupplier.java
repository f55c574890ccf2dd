package fun.harshit.keelmoney.markets.ui;

import java.util.List;

/**
 * Holds a callback and an item list, and on a no-argument invoke hands both to the submit handler
 * for mode 0 or to the change-emitting handler for any other mode.
 */
public final class IndicatorSupplier implements W1.a_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final W1.c_2 context;

    public final List items;

    public IndicatorSupplier(W1.c_2 context, List items, int mode) {
        this.mode = mode;
        this.context = context;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return MarketsKt$IndicatorManager$2$1.submitItems(this.context, this.items);
            default:
                return MarketsKt$IndicatorManager$2$1$1$13$2.emitChange(this.context, this.items);
        }
    }
}
