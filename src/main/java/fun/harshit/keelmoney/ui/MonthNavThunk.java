/*
 * Runs a no-argument action on the captured source. Kinds 0 and 1 step a MonthNav back or forward,
 * and any other kind builds month state from a LocalDate, so the source's type must match the
 * kind.
 */
package fun.harshit.keelmoney.ui;

public final class MonthNavThunk implements W1.a_2 {
    public final int kind;
    public final Object source;

    public MonthNavThunk(Object source, int kind) { this.kind = kind; this.source = source; }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: return TabsKt.stepMonthBack((MonthNav) this.source);
            case 1: return TabsKt.stepMonthForward((MonthNav) this.source);
            default: return MoneyHomeKt.newMonthState((java.time.LocalDate) this.source);
        }
    }
}
