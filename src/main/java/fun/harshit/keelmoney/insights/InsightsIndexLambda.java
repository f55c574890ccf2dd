/*
 * Routes an Integer to one of two index handlers along with a captured L.g0_2. Kind 0 calls
 * onIndex with the state first; any other kind calls setIndex with the Integer first and the state
 * second.
 */
package fun.harshit.keelmoney.insights;

// Index callbacks over an index state, picked by kind.
public final class InsightsIndexLambda implements W1.c_2 {
  public final int kind;
  public final L.g0_2 active;

  public InsightsIndexLambda(int kind, L.g0_2 active) {
    this.kind = kind;
    this.active = active;
  }

  @Override
  public final Object invoke(Object v) {
    switch (this.kind) {
      case 0:
        return InsightsTechnicalKt$TechnicalPane$1$1$7.onIndex(this.active, (Integer) v);
      default:
        return InsightsScreenKt.setIndex((Integer) v, this.active);
    }
  }
}
