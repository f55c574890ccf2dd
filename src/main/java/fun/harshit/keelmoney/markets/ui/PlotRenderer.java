/*
 * Two-argument callback that always calls PlotUiKt.plotToolbar, passing eighteen captured values
 * followed by the call's two arguments. The captured set includes four W1.c_2 functions and seven
 * W1.a_2 functions. They are kept unchanged from construction, so every invoke reuses the same
 * objects.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class PlotRenderer implements W1.e_2 {
    public final List items;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final int count;
    /**
     * Although it shares a name with the int selector fields elsewhere in this package, this is a
     * W1.c_2 function. It is forwarded as an argument and never switched on.
     */
    public final W1.c_2 selector;
    public final W1.a_2 onClick;
    public final W1.c_2 formatter;
    public final W1.a_2 onChange;
    public final W1.c_2 validator;
    public final W1.a_2 onDismiss;
    public final W1.a_2 onConfirm;
    public final W1.a_2 onCancel;
    public final W1.a_2 onAction;
    public final W1.a_2 onReset;
    public final W1.c_2 mapper;
    public final int width;
    public final int height;

    public PlotRenderer(List items, String title, String subtitle, boolean enabled, int count, W1.c_2 selector, W1.a_2 onClick, W1.c_2 formatter, W1.a_2 onChange, W1.c_2 validator, W1.a_2 onDismiss, W1.a_2 onConfirm, W1.a_2 onCancel, W1.a_2 onAction, W1.a_2 onReset, W1.c_2 mapper, int width, int height) {
        this.items = items;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.count = count;
        this.selector = selector;
        this.onClick = onClick;
        this.formatter = formatter;
        this.onChange = onChange;
        this.validator = validator;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onAction = onAction;
        this.onReset = onReset;
        this.mapper = mapper;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        L.m_2 composer = (L.m_2) arg0;
        int changed = (Integer) arg1;
        int i = this.width;
        int i2 = this.height;
        // The order must match plotToolbar's parameters exactly, because many neighbouring values
        // share a type and a swap would compile silently. width and height come last, ahead of the
        // two call arguments.
        return PlotUiKt.plotToolbar(this.items, this.title, this.subtitle, this.enabled, this.count, this.selector, this.onClick, this.formatter, this.onChange, this.validator, this.onDismiss, this.onConfirm, this.onCancel, this.onAction, this.onReset, this.mapper, i, i2, composer, changed);
    }
}
