/*
 * Holds no captured values: one instance per $type value maps a single input to a label, a sort
 * key, a parsed value or a semantics update. Each case casts the input to its own type, so an
 * instance must only be given inputs of the kind its case expects, or it throws a
 * ClassCastException. Cases 0 to 15 are explicit, and the default covers every other type value.
 */
package fun.harshit.keelmoney.insights;

import functions.OneArgFunction;

import kotlinx.serialization.json.JsonElement;

import options.LabeledOption;

import semantics.EventSink;

public final class MapperInvoker implements OneArgFunction {
    public final int $type;

    /**
     * The type is the only state, so instances with equal types behave the same.
     */
    public MapperInvoker(int type) {
        this.$type = type;
    }

    @Override
    public final Object invoke(Object input) {
        switch ($type) {
            // Cases 0, 1 and 15 all take a LabeledOption but format it through different screens'
            // helpers.
            case 0:
                return InsightsEventsKt$HistoryCard$1.formatReaction((LabeledOption) input);
            case 1:
                return InsightsEventsKt$LiveStrip$1.formatReaction((LabeledOption) input);
            case 2:
                return InsightsTechnicalKt$LevelsCard$1.formatLevel((Level) input);
            case 3: {
                final String s = (String) input;
                return AnalystUi.ignoreAsset(s);
            }
            case 4:
                return AssetList.groupSortKey((SymbolInfo) input);
            case 5:
                return AssetList.nameSortKey((SymbolInfo) input);
            case 6: {
                final Signal signal = (Signal) input;
                return ChartMath.signalLabel(signal);
            }
            case 7: {
                final String arg = (String) input;
                return InsightsBriefKt.noopStringCallback(arg);
            }
            case 8:
                return InsightsKitKt.markSemanticsHeading((EventSink) input);
            case 9: {
                final String string = (String) input;
                return InsightsRepos.parseSymbols(string);
            }
            // Cases 9 to 13 are the parsing steps: case 9 takes a raw string, and cases 10 to 13
            // take an already parsed JsonElement.
            case 10:
                return InsightsRepos.parseAsOfDate((JsonElement) input);
            case 11:
                return InsightsRepos.parseMonth((JsonElement) input);
            case 12:
                return InsightsRepos.parseChart((JsonElement) input);
            case 13:
                return InsightsRepos.eventDetail((JsonElement) input);
            case 14: {
                Group tag = (Group) input;
                return InsightsScreenKt.groupLabel(tag);
            }
            case 15:
                return InsightsTechnicalKt.formatReadoutPair((LabeledOption) input);
            // Reached for type 16 and for any value not listed above; the input must then be a
            // MonthMath.Seg.
            default: {
                final MonthMath.Seg seg = (MonthMath.Seg) input;
                return MonthMath.describeSeg(seg);
            }
        }
    }
}
