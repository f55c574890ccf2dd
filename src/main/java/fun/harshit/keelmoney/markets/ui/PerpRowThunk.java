/*
 * Binds a handler and a PerpRow so that a no-argument invoke can pass both to selectRow, openRow
 * or onHeatTileClick.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PerpRow;

public final class PerpRowThunk implements W1.a_2 {
    public final int kind;
    public final W1.c_2 handler;
    public final PerpRow row;

    public PerpRowThunk(W1.c_2 handler, PerpRow row, int i) {
        this.kind = i;
        this.handler = handler;
        this.row = row;
    }

    @Override
    public final Object invoke() {
        // Kind 0 picks selectRow, kind 1 picks openRow, and any other value picks onHeatTileClick.
        // Every branch passes the handler before the row, matching constructor order.
        switch (kind) {
            case 0:
                {
                    PerpRow row2 = this.row;
                    return MarketBoardsKt$CryptoPanel$2$3.selectRow(this.handler, row2);
                }
            case 1:
                return MarketBoardsKt$CryptoPanel$2$3$3$1.openRow(this.handler, this.row);
            default:
                return MarketBoardsKt.onHeatTileClick(this.handler, this.row);
        }
    }
}
