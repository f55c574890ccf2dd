/*
 * Wraps a single L.j0 so that one invoke(Object) can act as any of nine change handlers. kind
 * chooses which static handler receives the state and the cast argument.
 */
package fun.harshit.keelmoney.insights;

// One-argument callbacks over a captured state, picked by kind.
public final class InsightsCallbackLambda implements W1.c_2 {
  public final int kind;
  public final L.j0 state;

  public InsightsCallbackLambda(int kind, L.j0 state) { this.kind = kind; this.state = state; }

  @Override
  public final Object invoke(Object v) {
    // Kinds 0 to 3, kind 5 and default cast v to String, kind 4 unboxes a Boolean, kind 6 expects
    // an Answer and kind 7 a C0.A_2. Any kind above 7 falls through to setText. A value of the
    // wrong type for the chosen kind throws ClassCastException.
    switch (kind) {
      case 0:
        return InsightsBriefKt$AnalystBox$1$1.onValueChange(this.state, (String)v);
      case 1:
        return InsightsScreenKt$InsightsScreen$7$4$2.onTextChange(this.state, (String)v);
      case 2:
        return InsightsScreenKt$InsightsScreen$7$4$2$3$1.onValueChange(this.state, (String)v);
      case 3:
        return InsightsScreenKt$InsightsScreen$7$4$2$3$2.onValueChange(this.state, (String)v);
      case 4:
        return InsightsScreenKt$InsightsScreen$7$4$2$8.onToggle(this.state, ((Boolean)v).booleanValue());
      case 5:
        return InsightsScreenKt$InsightsScreen$7$4$2$8.onValueChange(this.state, (String)v);
      case 6:
        return InsightsScreenKt$InsightsScreen$track$1.onAnswer(this.state, (Answer)v);
      case 7:
        return InsightsKitKt.stateSemantics(this.state, (C0.A_2)v);
      default:
        return InsightsTechnicalKt.setText(this.state, (String)v);
    }
  }
}
