/*
 * Builds one J0.u_2 per optical size value and keeps it in a static map, so repeated calls with
 * the same value return the same object. The lookup and the build both run while holding the map's
 * lock, so concurrent first calls for one size produce a single entry.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FontVariationCache {
    public static final HashMap cache = new HashMap<>();
    public static final J1.r_2 defaultSettings;

    static {
        defaultSettings = n0.f_2.s(new ThemeValue(10));
    }

    public static J0.r_2 getVariationSettings(int opticalSizeValue) {
        J0.r_2 result;
        HashMap cache = FontVariationCache.cache;
        synchronized (cache) {
            Integer key = opticalSizeValue;
            Object family = cache.get(key);
            if (family == null) {
                // Four weights, 400 through 700, are each paired with a 'wght' setting and an
                // 'opsz' setting that carries the requested size.
                Iterable weightsList = K1.r_2.H(new Integer[]{400, 500, 600, 700});
                int weightSize = K1.s_2.N(weightsList, 10);
                ArrayList weightSpecs = new ArrayList<>(weightSize);

                for (Number weightObj : (Iterable<Number>) weightsList) {
                    int weightValue = weightObj.intValue();
                    J0.K_2 weight = new J0.K_2(weightValue);
                    if (1 > weightValue || weightValue >= 1001) {
                        throw new IllegalArgumentException("'wght' value must be in [1, 1000]. Actual: " + weightValue);
                    }
                    J0.F[] settings = {new J0.H_2(weightValue), new J0.G_2("opsz", opticalSizeValue)};

                    weightSpecs.add(new J0.T_2(weight, 0, new J0.I_2(settings), 0));
                }

                family = new J0.u_2(weightSpecs);
                cache.put(key, family);
            }
            result = (J0.r_2) family;
        }
        return result;
    }
}
