/*
 * Builds and memoizes sans-serif font families, one per optical size value, each holding four
 * weights whose variation settings set both the weight and the opsz axis. The shared map is read
 * and filled only while its own lock is held.
 */
package app.ui

import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

object FontVariationCache {
    /**
     * Keyed by optical size; nothing in this object removes entries, so each size's family is
     * built once and reused.
     */
    val cache = HashMap<Int, FontFamily>()

    /** The app's type family, the device sans-serif, whose variants carry weight and optical size. */
    val defaultSettings: Lazy<FontFamily> = lazy { FontFamily.SansSerif }

    fun getVariationSettings(opticalSizeValue: Int): FontFamily = synchronized(cache) {
        cache.getOrPut(opticalSizeValue) {
            // The same number drives FontWeight and the wght axis, so opticalSizeValue 14 gives
            // four fonts (400 to 700), each with opsz 14.
            FontFamily(listOf(400, 500, 600, 700).map { weightValue ->
                Font(
                    DeviceFontFamilyName("sans-serif"),
                    FontWeight(weightValue),
                    variationSettings = FontVariation.Settings(
                        FontVariation.weight(weightValue),
                        FontVariation.Setting("opsz", opticalSizeValue.toFloat()),
                    ),
                )
            })
        }
    }
}
