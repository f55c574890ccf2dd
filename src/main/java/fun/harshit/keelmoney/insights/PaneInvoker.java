/*
 * Pairs two captured values with the single call argument and sends them to one of five helpers
 * chosen by $type. The call argument plays a different role in each case: an EventSink scope in
 * cases 0 and 4, a picked symbol in case 1, an interval id in case 2 and a JSON element in case 3.
 * Callers must place the captured values in first and second to match the case, because each case
 * casts them to fixed types.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;

import functions.OneArgFunction;

import kotlinx.serialization.json.JsonElement;

import runtime.MutableState2;

import semantics.EventSink;

public final class PaneInvoker implements OneArgFunction {
    public final int $type;
    public final Object first;
    public final Object second;

    /**
     * The type comes first here, unlike the other invoker constructors.
     */
    public PaneInvoker(final int type, Object first, Object second) {
        this.$type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object input) {
        switch ($type) {
            case 0: {
                final EventSink cs = (EventSink) input;
                final HistoryRow row = (HistoryRow) first;
                final String symbol = (String) second;
                return InsightsEventsKt$HistoryCard$1.describeRow(row, symbol, cs);
            }

            case 1: {
                final String symbol = (String) input;
                final MutableState2 groupAspect = (MutableState2) first;
                final MutableState2 showPicker = (MutableState2) second;
                // The two states are passed as the group aspect first and then the picker
                // visibility, the reverse of the order in which the symbol arrives.
                return InsightsScreenKt$InsightsScreen$7$4$2.pickSymbolAndClosePicker(groupAspect, showPicker, symbol);
            }

            case 2: {
                final int id = ((Integer) input).intValue();
                final OneArgFunction function = (OneArgFunction) first;
                final List ranges = (List) second;
                // The id is unboxed from the argument, so a null argument throws a
                // NullPointerException.
                return InsightsTechnicalKt$TechnicalPane$1$1$2.selectInterval(function, ranges, id);
            }

            case 3: {
                final InsightsRepos repos = (InsightsRepos) first;
                final String symbol = (String) second;
                final JsonElement element = (JsonElement) input;
                // Case 3 is the only one where the argument is data rather than a scope, so this
                // instance works as a JSON-to-events mapper bound to one repository and symbol.
                return InsightsRepos.parseEvents(repos, symbol, element);
            }

            default: {
                final EventSink cs = (EventSink) input;
                final Asset item = (Asset) first;
                final String string = (String) second;
                return InsightsTechnicalKt.logAssetSymbol(item, string, cs);
            }
        }
    }
}
