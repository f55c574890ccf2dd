/*
 * Maps each kind to a factory that needs no captured values, so one class supplies initial values
 * for many pieces of state on the insights screens. Kinds 0 to 21 each call a distinct method, and
 * any other kind, negatives included, reaches newWalletState. Each invoke calls the factory again,
 * so whether calls share one object depends on the method called.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument factories without captures, picked by kind.
public final class InsightsSourceThunk implements a_2 {
  public final int kind;

  public InsightsSourceThunk(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    // Kinds 1 and 13 both call a newAnswerState, but from different classes, InsightsBriefKt and
    // InsightsScreenKt. Kinds 4 to 6 call into InsightsEnv.
    switch (this.kind) {
      case 0:
        return InsightsTechnicalKt$NotesCard$1.initialNotes();
      case 1:
        return InsightsBriefKt.newAnswerState();
      case 2:
        return InsightsBriefKt.newExpandedState();
      case 3:
        return InsightsBriefKt.newQuestionState();
      case 4:
        return InsightsEnv.current();
      case 5:
        return InsightsEnv.defaults();
      case 6:
        return InsightsEnv.fallback();
      case 7:
        return InsightsEventsKt.newFilterState();
      case 8:
        return InsightsEventsKt.newSelectedState();
      case 9:
        return InsightsKitKt.newRefreshState();
      case 10:
        return InsightsScreenKt.newTabState();
      case 11:
        return InsightsScreenKt.newQueryState();
      case 12:
        return InsightsScreenKt.newSheetState();
      case 13:
        return InsightsScreenKt.newAnswerState();
      case 14:
        return InsightsScreenKt.newLoadingState();
      case 15:
        return InsightsTechnicalKt.newRangeState();
      case 16:
        return InsightsTechnicalKt.newWindowState();
      case 17:
        return InsightsTechnicalKt.newAssetState();
      case 18:
        return InsightsTechnicalKt.newModeState();
      case 19:
        return InsightsTechnicalKt.newBoughtState();
      case 20:
        return InsightsTechnicalKt.newSoldState();
      case 21:
        return InsightsTechnicalKt.newHoldState();
      default:
        return InsightsTechnicalKt.newWalletState();
    }
  }
}
