/*
 * One static HashSet of keys shared by all callers; the reference is final, but the set's contents
 * can change.
 */
package app.ui;

import java.util.HashSet;

public abstract class SeenIdRegistry {
    public static final HashSet seenKeys = new HashSet<>();
}
