/*
 * Writes a single incoming value into one captured L.j0 state through a setter chosen by kind. The
 * setters cover the activity query, category and account filters, the people query, and the home
 * month, error, string and boolean values.
 */
package fun.harshit.keelmoney.ui;

// Lifted lambdas — Tabs and Home.
public final class TabsStringDispatch implements W1.c_2 {
    public final int kind;
    public final L.j0 state;

    public TabsStringDispatch(int kind, L.j0 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke(Object arg) {
        // Not every kind takes a String: kind 4 casts its argument to YearMonth and kind 7 or any
        // out-of-range value casts it to Boolean. Callers must send the type the kind expects, or
        // the cast throws ClassCastException.
        switch (this.kind) {
            case 0: return TabsKt$ActivityTab$1$1$1.onQueryChange(
                    this.state, (java.lang.String) arg);
            case 1: return TabsKt$ActivityTab$1$1$2$1.onCategoryChange(
                    this.state, (java.lang.String) arg);
            case 2: return TabsKt$ActivityTab$1$1$2$1.onAccountChange(
                    this.state, (java.lang.String) arg);
            case 3: return TabsKt$PeopleTab$1$1$1.setQuery(
                    this.state, (java.lang.String) arg);
            case 4: return MoneyHomeKt.setMonthString(
                    this.state, (java.time.YearMonth) arg);
            case 5: return MoneyHomeKt.setErrorState(
                    this.state, (java.lang.String) arg);
            case 6: return MoneyHomeKt.setStringState(
                    this.state, (java.lang.String) arg);
            default: return MoneyHomeKt.setBooleanState(
                    this.state, (Boolean) arg);
        }
    }
}
