/*
 * Turns a two-argument invoke into a call to one of five static functions, each given four stored
 * values, a handler, an index and then both arguments. Three constructors fix kinds 4, 2 and 1,
 * and the fourth takes the kind from its caller for cases 0 and 3. The constructors store values
 * into differently named fields, yet each case reads them back so the function receives them in
 * the order the constructor received them.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.Paper;
import fun.harshit.keelmoney.markets.data.PaperStrategy;
import fun.harshit.keelmoney.ui.MoneyHomeKt;

import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;

/**
 * Composable content bound to four values, a handler and an index;
 * {@code kind} selects the composable and how the stored values are cast.
 */
public final class RulePairFn implements W1.e_2 {
    /**
     * Kinds 4, 2 and 1 are fixed by their constructors, while 0 and 3 come from i2. Any kind other
     * than 0 to 3 runs monthSummary.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Holds either a W1.c_2 or a W1.f_2, depending on the constructor. Cases 0 and 3 cast it back
     * to W1.f_2 and the others cast it to W1.c_2, so the kind must match the constructor that
     * filled it or the cast throws ClassCastException.
     */
    public final J1.f_2 handler;
    public final int index;

    /**
     * Fixes kind 4, the default. list goes to second and list2 to first, and the default case
     * reads second before first, so monthSummary receives list, list2, yearMonth and callback in
     * parameter order.
     */
    public RulePairFn(List list, List list2, YearMonth yearMonth, W1.a_2 callback, W1.c_2 handler, int i) {
        this.kind = 4;
        this.second = list;
        this.first = list2;
        this.fourth = yearMonth;
        this.third = callback;
        this.handler = handler;
        this.index = i;
    }

    /**
     * Fixes kind 2. The strings land in second and fourth and the list in third, and case 2 reads
     * first, third, second and fourth to restore parameter order.
     */
    public RulePairFn(PaperStrategy paperStrategy, List list, String str, String str2, W1.c_2 handler, int i) {
        this.kind = 2;
        this.first = paperStrategy;
        this.third = list;
        this.second = str;
        this.fourth = str2;
        this.handler = handler;
        this.index = i;
    }

    /**
     * Fixes kind 1. The four values are stored in order from first to fourth and read back in that
     * order.
     */
    public RulePairFn(Paper.State state, String str, h2.v_2 coroutineScope, HashMap hashMap, W1.c_2 handler, int i) {
        this.kind = 1;
        this.first = state;
        this.second = str;
        this.third = coroutineScope;
        this.fourth = hashMap;
        this.handler = handler;
        this.index = i;
    }

    /**
     * The kind is the last argument, after the index. Kind 0 casts obj to RuleSet and kind 3 casts
     * it to List, so new RulePairFn(s, rules, cb, c, h, 5, 0) calls renderRuleBuilder(s, rules,
     * cb, c, h, 5, ...), while a List needs an i2 of 3.
     */
    public RulePairFn(String str, Object obj, W1.a_2 callback, W1.f_2 content, W1.f_2 handler, int i, int i2) {
        this.kind = i2;
        this.second = str;
        this.first = obj;
        this.third = callback;
        this.fourth = content;
        this.handler = handler;
        this.index = i;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Every case casts the first argument to L.m_2 and unboxes the second from Integer,
        // passing both after the index. A null second argument throws NullPointerException on
        // unboxing.
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) o;
                int intValue = ((Integer) o1).intValue();
                W1.f_2 handler = (W1.f_2) this.handler;
                return RuleBuilderKt.renderRuleBuilder((String) this.second, (RuleSet) this.first, (W1.a_2) this.third, (W1.f_2) this.fourth, handler, this.index, composer, intValue);
            }
            case 1: {
                L.m_2 composer2 = (L.m_2) o;
                int intValue2 = ((Integer) o1).intValue();
                W1.c_2 handler = (W1.c_2) this.handler;
                return StrategiesUiKt.strategyListBody((Paper.State) this.first, (String) this.second, (h2.v_2) this.third, (HashMap) this.fourth, handler, this.index, composer2, intValue2);
            }
            case 2: {
                L.m_2 composer3 = (L.m_2) o;
                int intValue3 = ((Integer) o1).intValue();
                W1.c_2 handler = (W1.c_2) this.handler;
                return StrategiesUiKt.strategyDetailBody((PaperStrategy) this.first, (List) this.third, (String) this.second, (String) this.fourth, handler, this.index, composer3, intValue3);
            }
            case 3: {
                L.m_2 composer4 = (L.m_2) o;
                int intValue4 = ((Integer) o1).intValue();
                W1.f_2 handler = (W1.f_2) this.handler;
                return StrategyBuilderKt.renderSection((String) this.second, (List) this.first, (W1.a_2) this.third, (W1.f_2) this.fourth, handler, this.index, composer4, intValue4);
            }
            default: {
                L.m_2 composer5 = (L.m_2) o;
                int intValue5 = ((Integer) o1).intValue();
                W1.c_2 handler = (W1.c_2) this.handler;
                return MoneyHomeKt.monthSummary((List) this.second, (List) this.first, (YearMonth) this.fourth, (W1.a_2) this.third, handler, this.index, composer5, intValue5);
            }
        }
    }
}
