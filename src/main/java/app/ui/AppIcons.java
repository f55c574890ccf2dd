/*
 * Maps app icon names to icon-font entries and resolves them to icons. getIcon first checks
 * AppTheme.isPhosphorEnabled. It then looks the name up in ICONS to get a FontSpec, finds the
 * IconSet for that spec's family in PhosphorIcons.byName, and picks one of the set's four variants
 * by the spec's style. A null result means the font is off, the name is unknown or mapped to null,
 * or no IconSet exists for the family.
 */
package app.ui;

import java.util.Map;

public abstract class AppIcons {
    /**
     * Read as a Map from icon name to FontSpec. A name may map to null, as Play and every entry
     * after it do, and getIcon returns null for such names.
     */
    public static final Object ICONS;

    public static k0.g_2 getIcon(String name) {
        if (!AppTheme.isPhosphorEnabled()) {
            return null;
        }
        FontSpec fontSpec = (FontSpec) ((Map) ICONS).get(name);
        if (fontSpec != null) {
            IconSet iconSet = (IconSet) ((Map) PhosphorIcons.byName.getValue()).get(fontSpec.family);
            if (iconSet != null) {
                // The style's ordinal picks the variant. Ordinals 0 and 1 call regularIcon and
                // filledIcon, while 2 and 3 read the mirroredIcon and rotatedIcon holders through
                // getValue.
                switch (fontSpec.style.ordinal()) {
                    case 0: {
                        return iconSet.regularIcon();
                    }
                    case 1: {
                        return iconSet.filledIcon();
                    }
                    case 2: {
                        return (k0.g_2) iconSet.mirroredIcon.getValue();
                    }
                    case 3: {
                        return (k0.g_2) iconSet.rotatedIcon.getValue();
                    }
                    default: {
                        throw new J1.g_2();
                    }
                }
            }
        }
        return null;
    }

    static {
        // Several names share a family. Clock and Snooze both use clock, and Back and ChevronLeft
        // are the same mirrored caret-left. ChevronUp is caret-down with Rotated180, so
        // getIcon("ChevronUp") finds the caret-down IconSet and returns whichever variant the
        // Rotated180 style's ordinal selects.
        ICONS = K1.F.Z(new J1.k_2[] {new J1.k_2("Search", new FontSpec("magnifying-glass")), new J1.k_2("Settings", new FontSpec("gear")), new J1.k_2("Refresh", new FontSpec("arrow-clockwise")), new J1.k_2("More", new FontSpec("dots-three")), new J1.k_2("Menu", new FontSpec("list")), new J1.k_2("Add", new FontSpec("plus")), new J1.k_2("Close", new FontSpec("x")), new J1.k_2("Back", new FontSpec("caret-left", IconVariant.Mirrored)), new J1.k_2("Check", new FontSpec("check")), new J1.k_2("Edit", new FontSpec("pencil-simple")), new J1.k_2("Delete", new FontSpec("trash")), new J1.k_2("Share", new FontSpec("share-network")), new J1.k_2("Send", new FontSpec("paper-plane-tilt", IconVariant.Mirrored)), new J1.k_2("Lock", new FontSpec("lock")), new J1.k_2("Bell", new FontSpec("bell")), new J1.k_2("Info", new FontSpec("info")), new J1.k_2("Warning", new FontSpec("warning-circle")), new J1.k_2("Person", new FontSpec("user")), new J1.k_2("Star", new FontSpec("star", IconVariant.Fill)), new J1.k_2("Calendar", new FontSpec("calendar-blank")), new J1.k_2("ChevronDown", new FontSpec("caret-down")), new J1.k_2("ChevronUp", new FontSpec("caret-down", IconVariant.Rotated180)), new J1.k_2("ChevronRight", new FontSpec("caret-right", IconVariant.Mirrored)), new J1.k_2("ChevronLeft", new FontSpec("caret-left", IconVariant.Mirrored)), new J1.k_2("Home", new FontSpec("house", IconVariant.Fill)), new J1.k_2("HomeOutline", new FontSpec("house")), new J1.k_2("Book", new FontSpec("book-open", IconVariant.Fill)), new J1.k_2("BookOutline", new FontSpec("book-open")), new J1.k_2("Chart", new FontSpec("chart-line-up", IconVariant.Fill)), new J1.k_2("ChartOutline", new FontSpec("chart-line-up")), new J1.k_2("Mic", new FontSpec("microphone", IconVariant.Fill)), new J1.k_2("Clock", new FontSpec("clock")), new J1.k_2("Remove", new FontSpec("minus")), new J1.k_2("Snooze", new FontSpec("clock")), new J1.k_2("Bookmark", new FontSpec("bookmark-simple")), new J1.k_2("Play", null), new J1.k_2("Paw", null), new J1.k_2("PawOutline", null), new J1.k_2("Dish", null), new J1.k_2("DishOutline", null), new J1.k_2("Toolbox", null), new J1.k_2("ToolboxOutline", null), new J1.k_2("Sparkle", null), new J1.k_2("SparkleOutline", null), new J1.k_2("Expand", null), new J1.k_2("SkipNext", null), new J1.k_2("SkipPrevious", null), new J1.k_2("PlayPause", null), new J1.k_2("VolumeUp", null), new J1.k_2("VolumeDown", null), new J1.k_2("VolumeMute", null), new J1.k_2("Pause", null), new J1.k_2("Headphones", null), new J1.k_2("HeadphonesOutline", null), new J1.k_2("Download", null), new J1.k_2("Rewind", null), new J1.k_2("Forward", null)});
    }
}
