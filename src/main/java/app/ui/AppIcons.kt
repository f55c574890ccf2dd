/*
 * Resolves icons by name, falling back to Material icons. getIcon looks a name up in ICONS, finds
 * that family's IconSet in PhosphorIcons.byName, and picks a form by the entry's variant. The
 * named accessors on AppIcons are getters, so each read asks getIcon again and falls back to a
 * Material icon whenever it gives null; some accessors always use Material. KeelIcons instead
 * holds fixed filled and outlined Material pairs for the Money tabs. IconSet draws every form from
 * one path string on a 256 by 256 viewport at 24 dp.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.ShowChart
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.CallMade
import androidx.compose.material.icons.outlined.CallReceived
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

object AppIcons {
    // Names mapped to null stay listed but always resolve to null. Several names share a
    // family and differ only by variant: ChevronUp is caret-down rotated 180, Back and
    // ChevronLeft are both caret-left mirrored, and Clock and Snooze are identical.
    val ICONS: Map<String, FontSpec?> = mapOf(
        "Search" to FontSpec("magnifying-glass"),
        "Settings" to FontSpec("gear"),
        "Refresh" to FontSpec("arrow-clockwise"),
        "More" to FontSpec("dots-three"),
        "Menu" to FontSpec("list"),
        "Add" to FontSpec("plus"),
        "Close" to FontSpec("x"),
        "Back" to FontSpec("caret-left", IconVariant.Mirrored),
        "Check" to FontSpec("check"),
        "Edit" to FontSpec("pencil-simple"),
        "Delete" to FontSpec("trash"),
        "Share" to FontSpec("share-network"),
        "Send" to FontSpec("paper-plane-tilt", IconVariant.Mirrored),
        "Lock" to FontSpec("lock"),
        "Bell" to FontSpec("bell"),
        "Info" to FontSpec("info"),
        "Warning" to FontSpec("warning-circle"),
        "Person" to FontSpec("user"),
        "Star" to FontSpec("star", IconVariant.Fill),
        "Calendar" to FontSpec("calendar-blank"),
        "ChevronDown" to FontSpec("caret-down"),
        "ChevronUp" to FontSpec("caret-down", IconVariant.Rotated180),
        "ChevronRight" to FontSpec("caret-right", IconVariant.Mirrored),
        "ChevronLeft" to FontSpec("caret-left", IconVariant.Mirrored),
        "Home" to FontSpec("house", IconVariant.Fill),
        "HomeOutline" to FontSpec("house"),
        "Book" to FontSpec("book-open", IconVariant.Fill),
        "BookOutline" to FontSpec("book-open"),
        "Chart" to FontSpec("chart-line-up", IconVariant.Fill),
        "ChartOutline" to FontSpec("chart-line-up"),
        "Mic" to FontSpec("microphone", IconVariant.Fill),
        "Clock" to FontSpec("clock"),
        "Remove" to FontSpec("minus"),
        "Snooze" to FontSpec("clock"),
        "Bookmark" to FontSpec("bookmark-simple"),
        "Play" to null,
        "Paw" to null,
        "PawOutline" to null,
        "Dish" to null,
        "DishOutline" to null,
        "Toolbox" to null,
        "ToolboxOutline" to null,
        "Sparkle" to null,
        "SparkleOutline" to null,
        "Expand" to null,
        "SkipNext" to null,
        "SkipPrevious" to null,
        "PlayPause" to null,
        "VolumeUp" to null,
        "VolumeDown" to null,
        "VolumeMute" to null,
        "Pause" to null,
        "Headphones" to null,
        "HeadphonesOutline" to null,
        "Download" to null,
        "Rewind" to null,
        "Forward" to null,
    )

    /**
     * Returns null when Phosphor is disabled, when the name is absent or mapped to null, or when
     * the family is missing from PhosphorIcons.byName.
     */
    fun getIcon(name: String): ImageVector? {
        // The theme check comes first, so while Phosphor is off byName.value is never read and no
        // IconSet is built.
        if (!AppTheme.isPhosphorTheme()) {
            return null
        }
        // An unknown name and a name mapped to null both give null here, and the elvis returns
        // early for both.
        val fontSpec = ICONS[name] ?: return null
        // byName is built from ICONS' own non-null entries, so the family of an entry found above
        // is a key of this map.
        val iconSet = PhosphorIcons.byName.value[fontSpec.family] ?: return null
        // The when is exhaustive over IconVariant, so a new variant needs its own branch here.
        return when (fontSpec.style) {
            // regularIcon and filledIcon build a new ImageVector on every call.
            IconVariant.Regular -> iconSet.regularIcon()
            IconVariant.Fill -> iconSet.filledIcon()
            // The mirrored and rotated forms are lazies, built on first use and then shared by
            // every name in that family.
            IconVariant.Mirrored -> iconSet.mirroredIcon.value
            IconVariant.Rotated180 -> iconSet.rotatedIcon.value
        }
    }

    /**
     * Every read calls getIcon again, so the result follows the current theme.
     */
    val check: ImageVector get() = getIcon("Check") ?: Icons.Filled.Check

    /**
     * Phosphor gives the filled form of the star family here.
     */
    val standardIcon: ImageVector get() = getIcon("Star") ?: Icons.Filled.Star

    /**
     * errorIcon reads the "Warning" entry, which names the warning-circle family.
     */
    fun errorIcon(): ImageVector = getIcon("Warning") ?: Icons.Outlined.Warning

    /**
     * clearIcon reads the "Close" entry, so under Phosphor it is the same icon the "Close" name
     * gives.
     */
    fun clearIcon(): ImageVector = getIcon("Close") ?: Icons.Filled.Clear

    /**
     * ChevronLeft and Back share the caret-left family and the Mirrored variant, so both return
     * the same cached vector.
     */
    val previous: ImageVector get() = getIcon("ChevronLeft") ?: Icons.AutoMirrored.Filled.KeyboardArrowLeft

    val next: ImageVector get() = getIcon("ChevronRight") ?: Icons.AutoMirrored.Filled.KeyboardArrowRight

    val expand: ImageVector get() = getIcon("ChevronDown") ?: Icons.Filled.KeyboardArrowDown

    /**
     * emptyState never depends on the theme.
     */
    val emptyState: ImageVector get() = Icons.Outlined.Inbox

    /** Money going out and coming in, a balance, and a count of payments. */
    val sent: ImageVector get() = Icons.Outlined.CallMade

    /**
     * received, balance and payments, like sent, are always Material icons.
     */
    val received: ImageVector get() = Icons.Outlined.CallReceived

    val balance: ImageVector get() = Icons.Outlined.AccountBalanceWallet

    val payments: ImageVector get() = Icons.Outlined.ReceiptLong

    // Icons the Insights screens use.
    val Refresh: ImageVector get() = getIcon("Refresh") ?: Icons.Filled.Refresh
    /**
     * Warning delegates to errorIcon, so both follow the same lookup and fallback.
     */
    val Warning: ImageVector get() = errorIcon()
    val Pending: ImageVector get() = Icons.Outlined.HourglassEmpty
    /**
     * ExpandMore is the same icon as expand, the ChevronDown entry.
     */
    val ExpandMore: ImageVector get() = expand
    /**
     * Under Phosphor this is caret-down drawn by IconSet.rotatedIcon, turned 180 degrees to point
     * up.
     */
    val ExpandLess: ImageVector get() = getIcon("ChevronUp") ?: Icons.Filled.KeyboardArrowUp
    val Event: ImageVector get() = Icons.Outlined.Event
    val chart: ImageVector get() = Icons.Outlined.ShowChart

    /**
     * showSpec gives the downward chevron and hideSpec the upward one, through ExpandMore and
     * ExpandLess.
     */
    fun showSpec(): ImageVector = ExpandMore

    fun hideSpec(): ImageVector = ExpandLess
}

/** The Money tabs' icons, filled for the selected tab, and the refresh action's. */
object KeelIcons {
    /**
     * Glyph only holds both forms; the caller picks filled or outlined.
     */
    class Glyph(val filled: ImageVector, val outlined: ImageVector)

    val Overview = Glyph(Icons.Filled.Home, Icons.Outlined.Home)
    val Activity = Glyph(Icons.AutoMirrored.Filled.ReceiptLong, Icons.AutoMirrored.Outlined.ReceiptLong)
    val People = Glyph(Icons.Filled.People, Icons.Outlined.People)
    val Recurring = Glyph(Icons.Filled.Autorenew, Icons.Outlined.Autorenew)
    val Markets = Glyph(Icons.AutoMirrored.Filled.ShowChart, Icons.AutoMirrored.Outlined.ShowChart)
    /**
     * This initializer runs once, when KeelIcons is first used, so its filled icon keeps the theme
     * state of that moment, unlike the getters on AppIcons.
     */
    val Refresh = Glyph(AppIcons.getIcon("Refresh") ?: Icons.Filled.Refresh, Icons.Outlined.Refresh)
}

/** How an icon of a family is drawn. */
enum class IconVariant { Regular, Fill, Mirrored, Rotated180 }

/** The Phosphor icon families that [AppIcons.ICONS] names. */
object PhosphorIcons {
    /**
     * The lazy defers reading ICONS until the first Phosphor lookup; associate keeps one IconSet
     * per family, so names that share a family share one set.
     */
    val byName: Lazy<Map<String, IconSet>> = lazy {
        AppIcons.ICONS.values.filterNotNull().associate { it.family to IconSet(it.family) }
    }
}

/**
 * One Phosphor family on a 256 by 256 viewport. Its path data is not in the tree, so every icon
 * is a plain placeholder: a solid disc for the regular and filled forms.
 */
class IconSet(val name: String) {
    /**
     * The string is parsed again by every build below.
     */
    val regularPaths = "M128,24a104,104 0 1,0 0.01,0Z"
    /**
     * Both fields hold the same string, so the filled and regular forms differ only in their
     * names.
     */
    val fillPaths = regularPaths

    /**
     * The vector names are "ph-" plus the family, with "-fill" added for the filled form.
     */
    fun regularIcon(): ImageVector = buildIcon("ph-$name", false, regularPaths)

    fun filledIcon(): ImageVector = buildIcon("ph-$name-fill", false, fillPaths)

    /**
     * autoMirror makes Compose flip this vector in right-to-left layouts; in left-to-right ones it
     * looks like the regular form.
     */
    val mirroredIcon: Lazy<ImageVector> = lazy { buildIcon("ph-$name-rtl", true, regularPaths) }

    // Drawn at 24 by 24 over the 256 by 256 viewport, which is why the rotation pivot is 128, 128.
    val rotatedIcon: Lazy<ImageVector> = lazy {
        // The group turns the path 180 degrees about the viewport centre, so the rotated shape
        // stays within the 256 by 256 bounds; clearGroup closes that group before build.
        ImageVector.Builder("ph-$name-180", 24.dp, 24.dp, 256f, 256f)
            .addGroup(rotate = 180f, pivotX = 128f, pivotY = 128f)
            .addPath(PathParser().parsePathString(regularPaths).toNodes(), fill = SolidColor(Color.Black))
            .clearGroup()
            .build()
    }

    /**
     * The 256 by 256 viewport is drawn at 24 dp, so path coordinates scale by 24/256 and the point
     * 128,128 lands at 12 dp.
     */
    private fun buildIcon(iconName: String, mirrored: Boolean, paths: String): ImageVector =
        ImageVector.Builder(iconName, 24.dp, 24.dp, 256f, 256f, autoMirror = mirrored)
            .addPath(PathParser().parsePathString(paths).toNodes(), fill = SolidColor(Color.Black))
            .build()
}
