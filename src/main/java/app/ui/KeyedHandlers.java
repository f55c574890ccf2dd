package app.ui;

/** Registers callbacks under a label, optionally with a key. */
public interface KeyedHandlers {
    void registerHandler(String label, kotlin.jvm.functions.Function0<kotlin.Unit> callback);
    /**
     * Like registerHandler, but also carries a key alongside the label.
     */
    void registerNamedHandler(String key, String label, kotlin.jvm.functions.Function0<kotlin.Unit> callback);
}
