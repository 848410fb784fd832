/*
 * Resolves subtitle typefaces by numeric font id or by family name, caching them in static tables.
 * get(int) returns the cached slot or, for an empty slot, loads a font from assets or picks a
 * platform typeface, then stores the result. get(String) normalises the family name, tries the
 * generic name table and then the custom fonts, and falls back to the default font. getVariant and
 * setVariant keep per-style replacements for a base typeface and check them before
 * Typeface.create.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SubtitleFonts {
    private static final String TAG = "SubtitleFonts";

    /**
     * Indexed by the FONT_* constants, so valid ids are 0 to 7. The last four slots start null and
     * are filled from assets on first use.
     */
    private static final Typeface[] FONTS = new Typeface[]{
            Typeface.DEFAULT,
            Typeface.SANS_SERIF,
            Typeface.MONOSPACE,
            Typeface.SERIF,
            null,
            null,
            null,
            null
    };

    /**
     * Each constant is an index into FONTS and must also appear in the SubtitleFont IntDef.
     */
    public static final int FONT_DEFAULT = 0;
    public static final int FONT_SANS_SERIF = 1;
    public static final int FONT_SANS_SERIF_MONOSPACE = 2;
    public static final int FONT_SERIF = 3;
    public static final int FONT_SERIF_MONOSPACE = 4;
    public static final int FONT_CASUAL = 5;
    public static final int FONT_CURSIVE = 6;
    public static final int FONT_SMALL_CAPITALS = 7;


    /**
     * Asset paths, read only when the matching FONTS slot is null.
     */
    private static String DEFAULT_ASSET_FONT_SERIF_MONOSPACE = "fonts/texgyrecursor/texgyrecursor-regular.otf";
    private static String DEFAULT_ASSET_FONT_CASUAL = "fonts/MarckScript/MarckScript-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_CURSIV = "fonts/LobsterTwo/LobsterTwo-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_SMALL_CAPITALS = "fonts/Uberlin/Uberlin.ttf";

    /**
     * Maps a base typeface to its replacements, keyed by Typeface style value (for example BOLD).
     */
    private static Map<Typeface, Map<Integer, Typeface>> VARIANTS = new HashMap<Typeface, Map<Integer, Typeface>>();

    /**
     * Maps normalised family names to FONT_* ids; plain "monospace" resolves to the sans-serif
     * monospace slot.
     */
    private static final Map<String, Integer> GENERIC_FONT_FAMILIES = new HashMap<>();
    /**
     * Keyed by the exact name given to addCustomFont, without lowercasing or removing whitespace.
     */
    private static final Map<String, Typeface> CUSTOM_NORMAL_FONTS = new HashMap<>();

    static {
        // All family names need to be in their lower case form with no white space characters!
        GENERIC_FONT_FAMILIES.put("default", FONT_DEFAULT);
        GENERIC_FONT_FAMILIES.put("monospace", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("sansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("serif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("monospacesansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedsansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospaceserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("proportionalsansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("proportionalserif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("cursive", FONT_CURSIVE);
        GENERIC_FONT_FAMILIES.put("casual", FONT_CASUAL);
        GENERIC_FONT_FAMILIES.put("smallcapitals", FONT_SMALL_CAPITALS);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FONT_DEFAULT, FONT_SANS_SERIF, FONT_SANS_SERIF_MONOSPACE, FONT_SERIF, FONT_SERIF_MONOSPACE, FONT_CASUAL, FONT_CURSIVE, FONT_SMALL_CAPITALS})
    public @interface SubtitleFont {
    }

    private SubtitleFonts() {
    }

    @NonNull
    public static Typeface get(@SubtitleFont int fontType, @NonNull Context context) {
        if (fontType < 0 || fontType >= FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + fontType + ". The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        Typeface tf = FONTS[fontType];
        // A slot is null only for the asset-backed fonts at start, or after set stored null.
        if (tf == null) {
            // lazy lookup for fonts loaded from assets like FONT_SERIF_MONOSPACE etc.
            switch (fontType) {
                // The platform cases run only after set has cleared a built-in slot; they restore
                // the platform typeface.
                case FONT_DEFAULT:
                    tf = Typeface.DEFAULT;
                    break;
                case FONT_SERIF:
                    tf = Typeface.SERIF;
                    break;
                case FONT_SERIF_MONOSPACE:
                    tf = maybeLoadFont(context, DEFAULT_ASSET_FONT_SERIF_MONOSPACE);
                    break;
                case FONT_SANS_SERIF_MONOSPACE:
                    tf = Typeface.MONOSPACE;
                    break;
                case FONT_SANS_SERIF:
                    tf = Typeface.SANS_SERIF;
                    break;
                case FONT_CURSIVE:
                    tf = maybeLoadFont(context, DEFAULT_ASSET_FONT_CURSIV);
                    break;
                case FONT_CASUAL:
                    tf = maybeLoadFont(context, DEFAULT_ASSET_FONT_CASUAL);
                    break;
                case FONT_SMALL_CAPITALS:
                    tf = maybeLoadFont(context, DEFAULT_ASSET_FONT_SMALL_CAPITALS);
                    break;
            }

            // A failed asset load falls back to DEFAULT, and that result is cached, so the load is
            // not retried.
            if (tf == null) {
                tf = Typeface.DEFAULT;
            }

            FONTS[fontType] = tf;
        }
        return tf;
    }

    public static Typeface get(@NonNull String familyName, @NonNull Context context) {
        // For example, "Monospaced Serif" becomes "monospacedserif", which maps to
        // FONT_SERIF_MONOSPACE.
        String query = familyName
                .toLowerCase(Locale.getDefault())
                .replaceAll("\\s+", "");

        final Integer fontId = GENERIC_FONT_FAMILIES.get(query);
        if (fontId != null) {
            return get(fontId, context);
        }
        // Uses the original familyName, not the normalised query, so it must match the registered
        // name exactly.
        final Typeface f = CUSTOM_NORMAL_FONTS.get(familyName);
        if (f != null) {
            return f;
        }
        Log.w(TAG, "Unable to resolve font for family: " + familyName);
        return get(FONT_DEFAULT, context);
    }

    public static Typeface getVariant(Typeface tf, int style) {
        if (tf != null) {
            // If the base font already has the requested style, it is returned without checking
            // VARIANTS.
            if (tf.getStyle() == style) {
                // lazy return
                return tf;
            }
            Map<Integer, Typeface> variants = VARIANTS.get(tf);
            if (variants != null) {
                Typeface resolved = variants.get(style);
                if (resolved != null) {
                    return resolved;
                }
            }
        }
        // Reached when tf is null or no replacement is registered; a null tf selects the default
        // family in that style.
        return Typeface.create(tf, style);
    }

    public static void setVariant(@NonNull Context context, @SubtitleFont int baseFontType,
                                  @NonNull Typeface newFont, int style) {
        // Resolving the base through get loads an asset font first, so the variant is keyed by the
        // same instance that later lookups return.
        setVariant(get(baseFontType, context), newFont, style);
    }

    public static void setVariant(@NonNull Typeface baseFont,
                                  @NonNull Typeface newFont, int style) {
        Map<Integer, Typeface> variants = VARIANTS.get(baseFont);
        if (variants == null) {
            variants = new HashMap<Integer, Typeface>();
            VARIANTS.put(baseFont, variants);
        }
        variants.put(style, newFont);
    }

    /**
     * Replaces the cached slot; storing null makes the next get resolve the font again.
     */
    public static void set(@SubtitleFont int fontType, Typeface tf) {
        if (fontType < 0 || fontType >= FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + fontType + ". The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        FONTS[fontType] = tf;
    }

    /**
     * get(String) checks generic names first, so a custom font registered as "Serif" is never
     * returned by name lookup.
     */
    public static void addCustomFont(@NonNull String familyName, @NonNull Typeface tf) {
        CUSTOM_NORMAL_FONTS.put(familyName, tf);
    }

    @Nullable
    private static Typeface maybeLoadFont(@NonNull Context context, String path) {
        try {
            // Any exception is logged and turned into null, so get falls back to DEFAULT.
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load subtitle font from " + path + ": " + e.getMessage(), e);
            return null;
        }
    }
}
