/*
 * Returns a value chosen by the index given at construction. Indices 0 to 6 return fixed defaults
 * (the number 0, false, true or an empty string), some after first reading a static field of a
 * holder class. Indices 7 to 28, and any other number, build a named vector icon through
 * ThemeDefaults.vectorIcon. The result type depends on the index, so a caller must cast to the
 * type of the case it asks for.
 */
package app.ui;

public final class DsIconFactory implements W1.a_2 {
    /**
     * Any value outside 0 to 28, negative ones included, reaches the default case and yields the
     * DsSparkO icon.
     */
    public final int factory;

    public DsIconFactory(int factory) {
        this.factory = factory;
    }

    @Override
    public final Object invoke() {
        switch (this.factory) {
            case 0: {
                // Reading the static field forces the holder class to initialise.
                L.A_2 local = Containers.levelLocal;
                // invoke returns Object, so the int is boxed to an Integer here.
                return 0;
            }
            case 1: {
                L.A_2 local = FlagLocals.flagLocal;
                // Follows the same pattern as case 0 with another holder, but the result is a
                // Boolean.
                return Boolean.FALSE;
            }
            case 2: {
                n.B_2 local = CountLocals.countLocal;
                return 0;
            }
            // Cases 3 and 4 return constants without reading any holder field.
            case 3:
                return Boolean.TRUE;
            case 4:
                return Boolean.FALSE;
            case 5: {
                L.A_2 local = TextLocals.textLocal;
                return Boolean.FALSE;
            }
            // Shares its holder field with case 5 but returns a String rather than a Boolean, so
            // swapping the two indices changes the result type.
            case 6: {
                L.A_2 local = TextLocals.textLocal;
                return "";
            }
            case 7:
                // Each icon call passes a name, main path data, two flags, a float, an optional
                // second path (null here) and a trailing int; the cases differ only in these
                // arguments.
                return ThemeDefaults.vectorIcon("DsBook", "M6 3h12a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z M9 7h7v2H9z M9 11h7v2H9z", true, true, 0.0F, null, 48);
            case 8:
                return ThemeDefaults.vectorIcon("DsPlayPause", "M3.5 6l7.5 6-7.5 6z M13.5 6H16v12h-2.5z M18 6h2.5v12H18z", true, false, 0.0F, null, 56);
            case 9:
                // Has its own path data and differs from case 7 in both flags and in the trailing
                // int.
                return ThemeDefaults.vectorIcon("DsBookO", "M6 3h12a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z M9 8h7 M9 12h7", false, false, 0.0F, null, 56);
            case 10:
                // Cases 10 to 12 share the same main path and flags and differ only in the second
                // path, so a change to the shared shape must be made in all three.
                return ThemeDefaults.vectorIcon("DsVolUp", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0F, "M15.5 9a4 4 0 0 1 0 6 M18.2 6.2a8 8 0 0 1 0 11.6", 24);
            case 11:
                return ThemeDefaults.vectorIcon("DsVolDown", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0F, "M15.5 9a4 4 0 0 1 0 6", 24);
            case 12:
                return ThemeDefaults.vectorIcon("DsVolMute", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0F, "M15.5 9.5l5 5 M20.5 9.5l-5 5", 24);
            case 13:
                return ThemeDefaults.vectorIcon("DsPause", "M7 5h3.5v14H7z M13.5 5H17v14h-3.5z", true, false, 0.0F, null, 56);
            case 14:
                return ThemeDefaults.vectorIcon("DsHeadphones", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 0.0F, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 24);
            case 15:
                // Uses the same paths as case 14; only the float (1.5 instead of 0) and the
                // trailing int (8 instead of 24) differ.
                return ThemeDefaults.vectorIcon("DsHeadphonesO", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 1.5F, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 8);
            case 16:
                return ThemeDefaults.vectorIcon("DsDownload", "M12 4v11 M7.5 11l4.5 4.5 4.5-4.5 M5 20h14", false, false, 0.0F, null, 56);
            case 17:
                return ThemeDefaults.vectorIcon("DsBookmark", "M7 4h10a1 1 0 0 1 1 1v15l-6-4-6 4V5a1 1 0 0 1 1-1z", false, false, 0.0F, null, 56);
            case 18:
                return ThemeDefaults.vectorIcon("DsSpark", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", true, false, 0.0F, null, 56);
            case 19:
                return ThemeDefaults.vectorIcon("DsRewind", "M11 6L3 12l8 6z M21 6l-8 6 8 6z", true, false, 0.0F, null, 56);
            case 20:
                return ThemeDefaults.vectorIcon("DsForward", "M3 6l8 6-8 6z M13 6l8 6-8 6z", true, false, 0.0F, null, 56);
            case 21:
                return ThemeDefaults.vectorIcon("DsPaw", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", true, false, 0.0F, null, 56);
            case 22:
                // Uses the same path data as case 21, with the first flag false, the float 1.5 and
                // the trailing int 40.
                return ThemeDefaults.vectorIcon("DsPawO", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", false, false, 1.5F, null, 40);
            case 23:
                return ThemeDefaults.vectorIcon("DsChart", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", true, false, 0.0F, null, 56);
            case 24:
                // Identical to case 23 except that the first flag is false.
                return ThemeDefaults.vectorIcon("DsChartO", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", false, false, 0.0F, null, 56);
            case 25:
                return ThemeDefaults.vectorIcon("DsDish", "M12 3a9 9 0 1 0 0.01 0z M12 5.5a6.5 6.5 0 1 1-0.01 0z M12 8a4 4 0 1 0 0.01 0z", true, true, 0.0F, null, 48);
            case 26:
                return ThemeDefaults.vectorIcon("DsDishO", "M12 3a9 9 0 1 0 0.01 0z M12 7a5 5 0 1 0 0.01 0z", false, false, 0.0F, null, 56);
            case 27:
                // Uses the same two paths as case 28, but both flags are true and the trailing int
                // is 16 rather than 24.
                return ThemeDefaults.vectorIcon("DsTool", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", true, true, 0.0F, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 16);
            case 28:
                return ThemeDefaults.vectorIcon("DsToolO", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", false, false, 0.0F, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 24);
            default:
                // Reuses the path of case 18 with the first flag false, the float 1.5 and the
                // trailing int 40.
                return ThemeDefaults.vectorIcon("DsSparkO", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", false, false, 1.5F, null, 40);
        }
    }
}
