/*
 * Turns one shared L.j0 state holder into no-argument actions. Kind picks which fixed change is
 * made to that state, such as a direction filter, a people mode, or clearing a selection or error.
 */
package fun.harshit.keelmoney.ui;

public final class TabsNullaryDispatch implements W1.a_2 {
    public final int kind;
    public final L.j0 state;

    public TabsNullaryDispatch(int kind, L.j0 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke() {
        // Kinds 0 to 2 set the activity direction to all, out or in, and kinds 3 to 5 set the
        // people mode to all, paid or got. Kind 6 clears the selection, and 7 or any out-of-range
        // value clears the error state.
        switch (this.kind) {
            case 0: return TabsKt$ActivityTab$1$1$2$1.onDirectionAllSelected(this.state);
            case 1: return TabsKt$ActivityTab$1$1$2$1.onDirectionOutSelected(this.state);
            case 2: return TabsKt$ActivityTab$1$1$2$1.onDirectionInSelected(this.state);
            case 3: return TabsKt$PeopleTab$1$1$2$1.setModeAll(this.state);
            case 4: return TabsKt$PeopleTab$1$1$2$1.setModePaid(this.state);
            case 5: return TabsKt$PeopleTab$1$1$2$1.setModeGot(this.state);
            case 6: return MoneyHomeKt.clearSelection(this.state);
            default: return MoneyHomeKt.clearErrorState(this.state);
        }
    }
}
