/*
 * Captures the twenty values the money screen needs and replays them into
 * MoneyHomeKt.moneyScreenRestart on each invoke, adding only the fresh composer and changed value.
 * The values are ledger data, a query, a month, a date, an amount, grid sizes and several value
 * and callback pairs. Nothing is computed or checked here. The object only freezes the arguments
 * so the screen can run again later with exactly the same inputs.
 */
package fun.harshit.keelmoney.ui;

public final class MoneyHomeBinder implements W1.e_2 {
    public final fun.harshit.keelmoney.data.LedgerData ledger;
    public final java.lang.String query;
    public final boolean expanded;
    public final long seed;
    public final int index;
    public final W1.c_2 onSelect;
    public final java.time.YearMonth month;
    public final W1.c_2 onMonthChange;
    public final java.lang.String title;
    public final W1.c_2 onTitleChange;
    public final java.lang.String label;
    public final W1.c_2 onLabelChange;
    public final boolean enabled;
    public final W1.c_2 onEnabledChange;
    public final W1.a_2 onDismiss;
    public final java.time.LocalDate date;
    public final long amount;
    public final int columns;
    public final int rows;
    public final int count;

    /**
     * Argument order here must match the order used in invoke. Three Strings (query, title,
     * label), five W1.c_2 callbacks and four ints sit side by side, so swapping two of the same
     * type still compiles but silently wires the wrong value or callback. Title, label and enabled
     * are each followed by their own change callback.
     */
    public MoneyHomeBinder(fun.harshit.keelmoney.data.LedgerData ledger, java.lang.String query,
            boolean expanded, long seed, int index, W1.c_2 onSelect, java.time.YearMonth month,
            W1.c_2 onMonthChange, java.lang.String title, W1.c_2 onTitleChange, java.lang.String label,
            W1.c_2 onLabelChange, boolean enabled, W1.c_2 onEnabledChange, W1.a_2 onDismiss,
            java.time.LocalDate date, long amount, int columns, int rows, int count) {
        this.ledger = ledger;
        this.query = query;
        this.expanded = expanded;
        this.seed = seed;
        this.index = index;
        this.onSelect = onSelect;
        this.month = month;
        this.onMonthChange = onMonthChange;
        this.title = title;
        this.onTitleChange = onTitleChange;
        this.label = label;
        this.onLabelChange = onLabelChange;
        this.enabled = enabled;
        this.onEnabledChange = onEnabledChange;
        this.onDismiss = onDismiss;
        this.date = date;
        this.amount = amount;
        this.columns = columns;
        this.rows = rows;
        this.count = count;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Composer is cast to L.m_2 and changed to Integer. Any other runtime type throws
        // ClassCastException before the screen function runs.
        return MoneyHomeKt.moneyScreenRestart(this.ledger,
                this.query,
                this.expanded,
                this.seed,
                this.index,
                this.onSelect,
                this.month,
                this.onMonthChange,
                this.title,
                this.onTitleChange,
                this.label,
                this.onLabelChange,
                this.enabled,
                this.onEnabledChange,
                this.onDismiss,
                this.date,
                this.amount,
                this.columns,
                this.rows,
                this.count,
                (L.m_2) composer, (Integer) changed);
    }
}
