package fun.harshit.keelmoney.markets.ui;

/**
 * String callback that forwards the typed text, together with a state holder
 * and a fixed name, to the handler selected by {@code kind}.
 */
public final class StringDispatchFn implements W1.c_2 {
    public final int kind;
    public final String name;
    public final L.j0 scope;

    /**
     * The parameters run scope, kind, name, unlike the field order. Any kind above 1 routes to
     * storeNumericValue.
     */
    public StringDispatchFn(L.j0 j, int i, String s) {
        this.kind = i;
        this.name = s;
        this.scope = j;
    }

    @Override
    public final Object invoke(Object o) {
        int kind2 = this.kind;
        // A null argument passes this cast, so handlers receive null text as is.
        String text = (String) o;
        switch (kind2) {
            case 0:
                {
                    String str = this.name;
                    return BacktestUiKt$BacktestTab$setupBlock$1$1.updateValues(this.scope, str, text);
                }
            case 1:
                {
                    String str2 = this.name;
                    return PlotUiKt$PanelEditor$1.setStreamSources(this.scope, str2, text);
                }
            default:
                {
                    String str3 = this.name;
                    return RuleBuilderKt$OperandPicker$1$2$1$10.storeNumericValue(this.scope, str3, text);
                }
        }
    }
}
