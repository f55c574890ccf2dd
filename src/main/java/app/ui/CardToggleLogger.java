/*
 * Callback that casts its argument to C0.A_2, gives C0.y_2.e the label joined by ", " to what
 * inner returns for value, then gives C0.y_2.j "Expanded" or "Collapsed" from the Boolean held in
 * expanded.
 */
package app.ui;

public final class CardToggleLogger implements W1.c_2 {
    public final String label;
    public final W1.c_2 inner;
    public final String value;
    public final L.j0 expanded;

    public CardToggleLogger(W1.c_2 inner, String label, L.j0 expanded, String value) {
        this.label = label;
        this.inner = inner;
        this.value = value;
        this.expanded = expanded;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        C0.A_2 semantics = (C0.A_2) obj;
        C0.y_2.e(this.label + ", " + this.inner.invoke(this.value), semantics);
        C0.y_2.j(((Boolean) this.expanded.getValue()).booleanValue() ? "Expanded" : "Collapsed", semantics);
        return J1.H_2.a;
    }
}
