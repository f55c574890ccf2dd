/*
 * Two-argument function that takes an m_2 and an Integer and passes them, with a captured Playbook
 * and index, to EventCard$lambda$9 when variant is 0 or to Playbook$lambda$57 for any other
 * variant.
 */
package fun.harshit.keelmoney.insights;

import L.m_2;
import W1.e_2;

public final class InsightsPlaybookLambda implements e_2 {
    public final int variant;
    public final Playbook playbook;
    public final int index;

    public InsightsPlaybookLambda(Playbook playbook, int i, int i2) {
        this.variant = i2;
        this.playbook = playbook;
        this.index = i;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are cast before the switch because each branch uses them the same way, so
        // a non-Integer second argument fails here whatever the variant.
        int i = this.variant;
        m_2 composer2 = (m_2) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return InsightsEventsKt.EventCard$lambda$9(this.playbook, this.index, composer2, intValue);
            default:
                return InsightsEventsKt.Playbook$lambda$57(this.playbook, this.index, composer2, intValue);
        }
    }
}
