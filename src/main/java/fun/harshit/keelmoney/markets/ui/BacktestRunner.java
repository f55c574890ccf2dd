/*
 * Three-argument callback that holds thirteen values from construction and appends the call's
 * name, definition and JsonObject before handing all sixteen to one of two BacktestUiKt functions.
 * Selector 0 treats the definition as a RuleSet and calls saveAndRunRule. Any other selector
 * treats it as a List and calls saveAndRunGraph. The caller must pass a second argument whose type
 * matches the selector, or the cast throws ClassCastException.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

public final class BacktestRunner implements W1.f_2 {
    public final int selector;
    public final L.j0 query;
    public final L.j0 filter;
    public final m2.c_2 navigator;
    public final L.j0 range;
    public final L.j0 pageSize;
    public final L.j0 sortKey;
    public final L.j0 mode;
    public final L.j0 cursor;
    public final MarketsStore store;
    public final L.j0 limit;
    public final L.j0 offset;
    public final L.j0 scope;
    public final L.g0_2 options;

    public BacktestRunner(L.j0 query, L.j0 filter, m2.c_2 navigator, L.j0 range, L.j0 pageSize, L.j0 sortKey, L.j0 mode, L.j0 cursor, MarketsStore store, L.j0 limit, L.j0 offset, L.j0 scope, L.g0_2 options, int selector) {
        this.selector = selector;
        this.query = query;
        this.filter = filter;
        this.navigator = navigator;
        this.range = range;
        this.pageSize = pageSize;
        this.sortKey = sortKey;
        this.mode = mode;
        this.cursor = cursor;
        this.store = store;
        this.limit = limit;
        this.offset = offset;
        this.scope = scope;
        this.options = options;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1, Object arg2) {
        int i = this.selector;
        // The name cast serves both branches. The second and third arguments are cast inside each
        // branch because the expected type of the second one differs.
        String name = (String) arg0;
        switch (i) {
            case 0: {
                RuleSet ruleSet = (RuleSet) arg1;
                JsonObject strObj = (JsonObject) arg2;
                return BacktestUiKt.saveAndRunRule(this.query, this.filter, this.navigator, this.range, this.pageSize, this.sortKey, this.mode, this.cursor, this.store, this.limit, this.offset, this.scope, this.options, name, ruleSet, strObj);
            }
            default: {
                List gd = (List) arg1;
                JsonObject strObj = (JsonObject) arg2;
                // The captured values go in the same order as in the rule branch, so only the
                // second-to-last argument differs between the two targets.
                return BacktestUiKt.saveAndRunGraph(this.query, this.filter, this.navigator, this.range, this.pageSize, this.sortKey, this.mode, this.cursor, this.store, this.limit, this.offset, this.scope, this.options, name, gd, strObj);
            }
        }
    }
}
