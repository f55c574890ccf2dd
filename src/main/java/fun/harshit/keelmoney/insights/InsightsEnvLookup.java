package fun.harshit.keelmoney.insights;

import W1.e_2;

/**
 * Stateless: both arguments must be Strings and go straight to InsightsEnv.kvPut.
 */
public final class InsightsEnvLookup implements e_2 {
    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        String key = (String) obj;
        String alt = (String) obj2;
        return InsightsEnv.INSTANCE.getKvPut().invoke(key, alt);
    }
}
