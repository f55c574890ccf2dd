/*
 * Stores two untyped values and, on invoke, casts them to the pair of types the chosen handler
 * needs. That pair is AnalystUi and L.j0 for kind 0, W1.c_2 and Asset for kind 1, EventItem and
 * L.j0 for kind 2, and W1.c_2 and AssetList.Row for any other kind.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument callbacks over two captured values, picked by kind.
public final class InsightsPairThunk implements a_2 {
  public final int kind;
  public final Object first;
  public final Object second;

  public InsightsPairThunk(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke() {
    // The casts happen only here, so a mismatched pair given to the constructor fails with
    // ClassCastException at the first invoke, not at construction.
    switch (this.kind) {
      case 0:
        return InsightsBriefKt$AnalystBox$1$1.onSubmit((AnalystUi) this.first, (L.j0) this.second);
      case 1:
        return InsightsBriefKt$GroupCard$1.onAssetClick((W1.c_2) this.first, (Asset) this.second);
      case 2:
        return InsightsEventsKt$EventsListPane$1$1$5$2.onToggle((EventItem) this.first, (L.j0) this.second);
      default:
        return InsightsTechnicalKt$AssetListPane$1$2$1$1$2.onRowClick((W1.c_2) this.first, (AssetList.Row) this.second);
    }
  }
}
