/*
 * Binds an index, a PDash and one more value so that a no-argument invoke can call movePanelUp or
 * movePanelDown with them.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PDash;

public final class PlotPanelThunk implements W1.a_2 {
    public final int kind;
    public final int index;
    public final PDash dash;
    public final L.j0 scope;

    /**
     * The kind is the last argument and the index the one before it, so new PlotPanelThunk(d, s,
     * 3, 0) moves panel index 3 up.
     */
    public PlotPanelThunk(PDash dash, L.j0 j, int i, int i1) {
        this.kind = i1;
        this.index = i;
        this.dash = dash;
        this.scope = j;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 moves up, and any other value moves down. Both calls pass index first, then
        // dash, then scope.
        switch (kind) {
            case 0:
                {
                    L.j0 scope2 = this.scope;
                    return PlotUiKt$PlotHome$2$1$renderPanel$1.movePanelUp(this.index, this.dash, scope2);
                }
            default:
                {
                    L.j0 scope3 = this.scope;
                    return PlotUiKt$PlotHome$2$1$renderPanel$1.movePanelDown(this.index, this.dash, scope3);
                }
        }
    }
}
