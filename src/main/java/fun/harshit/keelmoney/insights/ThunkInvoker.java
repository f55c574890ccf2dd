package fun.harshit.keelmoney.insights;

import functions.NoArgFunction;

import runtime.MutableState2;

/**
 * Binds one MutableState2 to a parameterless action chosen by $type, for use as a click or toggle
 * handler. Each case passes the same state to a different helper: toggles for history, notes
 * evidence, the EMA and band overlays, answers, analyst history and traces, or opening and closing
 * the symbol picker and tile flags. Types 0 to 12 are explicit, and any other value clears a
 * string state, so the state's content must fit the case that uses it.
 */
public final class ThunkInvoker implements NoArgFunction {
    public final int $type;
    public final MutableState2 state;

    public ThunkInvoker(int type, MutableState2 state) {
        this.$type = type;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch ($type) {
            case 0:
                return InsightsEventsKt$HistoryCard$1.toggleShowAll(state);
            case 1:
                return InsightsScreenKt$InsightsScreen$7$4$2.showPicker(state);
            case 2:
                // Cases 1 and 2 act on the same picker state in opposite directions, so two
                // instances with the same state give an open and close pair.
                return InsightsScreenKt$InsightsScreen$7$4$2.hidePicker(state);
            case 3:
                return InsightsScreenKt$InsightsTileContent$1$1.flipOn(state);
            case 4:
                return InsightsScreenKt$InsightsTileContent$1$2.flipOff(state);
            case 5:
                return InsightsTechnicalKt$NotesCard$1.toggleEvidence(state);
            case 6:
                // Cases 6 to 9 each switch one chart overlay and need a separate state per
                // overlay.
                return InsightsTechnicalKt$TechnicalPane$1$1$8.toggleEma20(state);
            case 7:
                return InsightsTechnicalKt$TechnicalPane$1$1$8.toggleEma50(state);
            case 8:
                return InsightsTechnicalKt$TechnicalPane$1$1$8.toggleEma200(state);
            case 9:
                return InsightsTechnicalKt$TechnicalPane$1$1$8.toggleBands(state);
            case 10:
                return InsightsBriefKt.toggleAnswerOpen(state);
            case 11:
                return InsightsBriefKt.toggleAnalystHistory(state);
            case 12:
                return InsightsKitKt.toggleTraceExpanded(state);
            default:
                return InsightsScreenKt.clearStringState(state);
        }
    }
}
