/*
 * Wraps a captured function for two kinds of input. Type 0 expects an Integer and passes its int
 * value as a tab selection, and any other type expects a String body and hands it to parseOrThrow
 * along with the function.
 */
package fun.harshit.keelmoney.insights;

import functions.OneArgFunction;

public final class ListInvoker implements OneArgFunction {
    public final int $type;
    public final OneArgFunction function;

    public ListInvoker(OneArgFunction function, int type) {
        this.$type = type;
        this.function = function;
    }

    @Override
    public final Object invoke(Object input) {
        switch ($type) {
            case 0: {
                final int intValue = ((Integer) input).intValue();
                return InsightsEventsKt$EventsListPane$1$1$1.onTabSelected(function, intValue);
            }
            default: {
                final String symbolsBody = (String) input;
                return InsightsRepos.parseOrThrow(function, symbolsBody);
            }
        }
    }
}
