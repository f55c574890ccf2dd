/*
 * Each of the two constructors fixes kind, so an instance always calls the same restart method:
 * eventRowRestart for the EventItem form and labelRowRestart for the two-String form.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Composable restart lambdas for single rows, picked by constructor.
public final class InsightsRowLambda implements W1.e_2 {
  public final int kind;
  public final Object payload;
  public final Object action;
  public final long value;
  public final int ordinal;

  /**
   * The parameters cross over: the int value is stored in ordinal and the long ordinal in value,
   * which is the order in which invoke hands them to labelRowRestart.
   */
  public InsightsRowLambda(int value, String payload, String action, long ordinal) {
    this.kind = 1;
    this.payload = payload;
    this.action = action;
    this.value = ordinal;
    this.ordinal = value;
  }

  public InsightsRowLambda(EventItem payload, long value, a_2 action, int ordinal) {
    this.kind = 0;
    this.payload = payload;
    this.value = value;
    this.action = action;
    this.ordinal = ordinal;
  }

  @Override
  public final Object invoke(Object a, Object b) {
    // payload and action are cast per branch, and kind ensures each branch only reads fields
    // filled by its own constructor.
    switch (this.kind) {
      case 0:
        return InsightsBriefKt.eventRowRestart(
            (EventItem) this.payload, this.value, (a_2) this.action, this.ordinal,
            (L.m_2) a, ((Integer) b).intValue());
      default:
        return InsightsScreenKt.labelRowRestart(
            (String) this.payload, (String) this.action, this.value, this.ordinal,
            (L.m_2) a, ((Integer) b).intValue());
    }
  }
}
