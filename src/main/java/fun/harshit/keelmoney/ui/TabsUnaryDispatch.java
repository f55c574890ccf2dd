/*
 * Passes a C0.A_2 argument, with nothing captured, to the day-group layout handler for kind 0 or
 * to captionInsets for any other kind.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Tabs.
public final class TabsUnaryDispatch implements W1.c_2 {
    public final int kind;

    public TabsUnaryDispatch(int kind) { this.kind = kind; }

    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return TabsKt$dayGroups$3$1.handleLayoutEvent(
                    (C0.A_2) arg);
            default: return TabsKt.captionInsets((C0.A_2) arg);
        }
    }
}
