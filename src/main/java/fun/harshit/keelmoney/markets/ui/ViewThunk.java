/*
 * Binds a flag and two values so that a no-argument invoke can call toggleSelected for kind 0 or
 * pillClick for any other kind, passing the flag first in both.
 */
package fun.harshit.keelmoney.markets.ui;

import android.view.View;

public final class ViewThunk implements W1.a_2 {
    public final int kind;
    public final boolean flag;
    public final Object first;
    public final Object second;

    /**
     * The kind comes first and the flag last, the reverse of where invoke passes the flag.
     */
    public ViewThunk(int i, Object o, Object o1, boolean z) {
        this.kind = i;
        this.flag = z;
        this.first = o;
        this.second = o1;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reads first as V.x_2 and second as Saved; other kinds read first as View and
        // second as W1.a_2. In both cases first is passed before second.
        switch (kind) {
            case 0: {
                Saved holder = (Saved) this.second;
                return BacktestUiKt$BacktestTab$setupBlock$1$2.toggleSelected(this.flag, (V.x_2) this.first, holder);
            }
            default: {
                W1.a_2 callback = (W1.a_2) this.second;
                View view = (View) this.first;
                return ChartControlsKt.pillClick(this.flag, view, callback);
            }
        }
    }
}
