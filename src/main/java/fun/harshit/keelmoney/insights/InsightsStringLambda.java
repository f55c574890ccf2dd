/*
 * Routes a String to one of three handlers, each taking a captured L.j0 and L.g0_2 first:
 * onQueryChange for kind 0, onQuerySubmit for kind 1 and selectText for any other kind.
 */
package fun.harshit.keelmoney.insights;

// Text callbacks over a text state and an index state, picked by kind.
public final class InsightsStringLambda implements W1.c_2 {
  public final int kind;
  public final L.j0 textState;
  public final L.g0_2 indexState;

  public InsightsStringLambda(L.j0 textState, L.g0_2 indexState, int kind) { this.kind = kind; this.textState = textState; this.indexState = indexState; }

  @Override
  public final Object invoke(Object v) {
    int kind = this.kind;
    // v is cast before the switch, so a non-String fails with ClassCastException before any
    // handler is chosen.
    String text = (String) v;
    switch (kind) {
      case 0:
        return InsightsScreenKt$InsightsScreen$7$4$2.onQueryChange(this.textState, this.indexState, text);
      case 1:
        return InsightsScreenKt$InsightsScreen$7$4$2.onQuerySubmit(this.textState, this.indexState, text);
      default:
        return InsightsScreenKt.selectText(this.textState, this.indexState, text);
    }
  }
}
