package app.ui;

import org.json.JSONObject;

public final class ColorAndJsonParser {
    /**
     * Returns null for null text or a wrong length, and also when toLongOrNull rejects the digits. One
     * leading "#" is removed, so "#336699" and "336699" give the same colour.
     */
    public static Integer parseColor(String s) {
        Long l;
        if (s == null) {
            return null;
        }
        String trimmed = kotlin.text.StringsKt.trim((CharSequence) s).toString();
        if (trimmed == null) {
            return null;
        }
        String hex = kotlin.text.StringsKt.removePrefix(trimmed, (CharSequence) "#");
        if ((hex.length() != 6 && hex.length() != 8) || (l = kotlin.text.StringsKt.toLongOrNull(hex, 16)) == null) {
            return null;
        }
        long value = l.longValue();
        if (hex.length() == 6) {
            // Six hex digits carry no alpha, so the colour is made fully opaque
            value |= 0xff000000L;
        }
        // Eight digits keep their own alpha. "FF336699" parses to 4281558681, and the int cast
        // keeps the low 32 bits, so the Integer is negative.
        return Integer.valueOf((int) value);
    }

    public static Float optFloatOrNull(JSONObject json, String key) {
        // A missing key or a non-numeric value gives the NaN default, and so does a stored NaN.
        // All three return null.
        Double d = json.optDouble(key, Double.NaN);
        if (Double.isNaN(d.doubleValue())) {
            d = null;
        }
        if (d != null) {
            return Float.valueOf((float) d.doubleValue());
        }
        return null;
    }

    public static final Float optFloatOrNullStrict(JSONObject json, String key) {
        Double d = json.optDouble(key, Double.NaN);
        if (Double.isNaN(d.doubleValue())) {
            d = null;
        }
        if (d != null) {
            return Float.valueOf((float) d.doubleValue());
        }
        return null;
    }
}
