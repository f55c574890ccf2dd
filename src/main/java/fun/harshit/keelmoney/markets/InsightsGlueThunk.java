/*
 * No-argument function that, for a captured Application, returns InsightsGlue.insightsCacheDir
 * when variant is 0 and InsightsGlue.insightsFilesDir for any other variant.
 */
package fun.harshit.keelmoney.markets;

import W1.a_2;
import android.app.Application;

public final class InsightsGlueThunk implements a_2 {
    public final int variant;
    public final Application application;

    /**
     * Application comes first and variant second, the reverse of the field order.
     */
    public InsightsGlueThunk(Application application, int i) {
        this.variant = i;
        this.application = application;
    }

    @Override // W1.a_2
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return InsightsGlue.insightsCacheDir(this.application);
            default:
                return InsightsGlue.insightsFilesDir(this.application);
        }
    }
}
