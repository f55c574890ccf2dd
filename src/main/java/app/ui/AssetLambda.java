/*
 * Captures the arguments of one of three composable calls and replays them when invoked with a
 * composer and an Integer. Kind 0 calls AppTheme.ErrorState, kind 1 calls
 * InsightsTechnicalKt.invokeSymbolHeader, and any other kind calls
 * MarketAlertsKt.linePickerComposable. Each constructor fixes kind and spreads its values over
 * shared Object fields, so invoke must cast each field back to the type that constructor accepted.
 */
package app.ui;

import fun.harshit.keelmoney.insights.Asset;
import fun.harshit.keelmoney.insights.InsightsTechnicalKt;
import fun.harshit.keelmoney.markets.ui.MarketAlertsKt;

import java.util.List;

/** Recomposes an error state, a symbol header or a line picker, depending on kind. */
public final class AssetLambda implements W1.e_2 {
    /**
     * Set only by the constructors: 1 for the Asset form, 0 for the String-asset form and 2 for
     * the List form. Invoke treats 2 and any unknown value alike.
     */
    public final int kind;
    public final int changedBits;
    public final String name;
    public final J1.f_2 callback;
    /**
     * Holds the X.q_2 modifier for kinds 0 and 1, but the second List for kind 2.
     */
    public final Object content;
    /**
     * Holds a String for kind 0, an Asset for kind 1 and a List for kind 2.
     */
    public final Object asset;
    public final int defaultBits;

    public AssetLambda(Asset asset, String name, W1.a_2 callback, X.q_2 modifier, int changedBits, int defaultBits) {
        this.kind = 1;
        this.asset = asset;
        this.name = name;
        this.callback = callback;
        this.content = modifier;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    public AssetLambda(String name, X.q_2 modifier, W1.a_2 callback, String asset, int changedBits, int defaultBits) {
        this.kind = 0;

        this.name = name;
        this.content = modifier;
        this.callback = callback;
        this.asset = asset;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    public AssetLambda(List asset, String name, List content, int changedBits, W1.c_2 callback, int defaultBits) {
        this.kind = 2;
        this.asset = asset;

        this.name = name;
        this.content = content;
        this.changedBits = changedBits;
        this.callback = callback;
        this.defaultBits = defaultBits;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // The Integer is only checked for null through getClass, which throws on null.
                // Kind 0 passes changedBits with bit 0 forced on through L.d_2.a0 rather than the
                // raw value, and returns J1.H_2.a.
                AppTheme.ErrorState(name, (X.q_2) content, (W1.a_2) callback, (String) asset, composer, L.d_2.a0(changedBits | 1), defaultBits);
                return J1.H_2.a;
            }
            case 1: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                // Kinds 1 and 2 forward the raw changedBits and the unboxed Integer as separate
                // arguments, and return whatever the callee returns.
                return InsightsTechnicalKt.invokeSymbolHeader((Asset) this.asset, name, (W1.a_2) callback, (X.q_2) content, changedBits, defaultBits, composer, i);
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                int i = (Integer) obj2;
                return MarketAlertsKt.linePickerComposable((List) asset, name, (List) content, changedBits, (W1.c_2) callback, defaultBits, composer, i);
            }
        }
    }
}
