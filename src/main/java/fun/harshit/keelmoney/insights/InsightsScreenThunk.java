/*
 * Holds one L.g0_2 and passes it to one of three zero-argument handlers: onDismiss for kind 0,
 * indexProvider for kind 1 and indexAction for any other kind. The handler's return value is
 * returned unchanged.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument callbacks over an index state, picked by kind.
public final class InsightsScreenThunk implements a_2 {
  public final int kind;
  public final L.g0_2 payload;

  public InsightsScreenThunk(int kind, L.g0_2 payload) { this.kind = kind; this.payload = payload; }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return InsightsScreenKt$InsightsScreen$7$2.onDismiss(this.payload);
      case 1:
        return InsightsScreenKt.indexProvider(this.payload);
      default:
        return InsightsScreenKt.indexAction(this.payload);
    }
  }
}
