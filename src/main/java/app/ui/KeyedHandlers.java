package app.ui;

/** Registers callbacks under a label, optionally with a key. */
public interface KeyedHandlers {
    void registerHandler(String label, W1.a_2 callback);
    /**
     * Like registerHandler, but also carries a key alongside the label.
     */
    void registerNamedHandler(String key, String label, W1.a_2 callback);
}
