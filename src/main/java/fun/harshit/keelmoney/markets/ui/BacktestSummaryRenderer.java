/*
 * Three-argument callback that passes the captured state plus the call's name, definition and
 * JsonObject to saveGraphStrategy or saveRuleStrategy, chosen by the selector.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

public final class BacktestSummaryRenderer implements W1.f_2 {
    public final int selector;
    public final L.j0 state;

    public BacktestSummaryRenderer(int selector, L.j0 state) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1, Object arg2) {
        int i = this.selector;
        String name = (String) arg0;
        // Here selector 0 means the List form. In BacktestRunner selector 0 means the RuleSet
        // form, so the same number picks opposite kinds in the two classes.
        switch (i) {
            case 0: {
                List gd = (List) arg1;
                JsonObject strObj = (JsonObject) arg2;
                return BacktestUiKt.saveGraphStrategy(this.state, name, gd, strObj);
            }
            default: {
                RuleSet ruleSet = (RuleSet) arg1;
                JsonObject strObj = (JsonObject) arg2;
                return BacktestUiKt.saveRuleStrategy(this.state, name, ruleSet, strObj);
            }
        }
    }
}
