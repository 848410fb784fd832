package com.branovex.utils;

import android.support.annotation.NonNull;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Only the first part is mapped, and a region is kept only when there are exactly two parts:
     * "ger-DE" gives Locale("deu", "DE"), while "zh-Hant-TW" gives Locale("zh").
     */
    public static Locale fromString(String language) {
        if (language == null) {
            return null;
        }
        String[] tmp=language.split("-");
        String lang = mapISO6392BtoISO6392T(tmp[0]);
        if (tmp.length==2){
            return new Locale(lang, tmp[1]);
        } else {
            return new Locale(lang);
        }
    }

    /**
     * Converts ISO639-2/B 3 letter language codes to ISO639-2/T codes
     * @param lang the language code to convert
     * @return Converted to T-code if supported or input string
     */
    @NonNull
    public static String mapISO6392BtoISO6392T(@NonNull String lang){
        // Two-letter codes pass through. Matching is case-sensitive, so "GER" is returned
        // unchanged.
        if (lang.length()<=2) {
            return lang;
        }
        switch (lang) {
            case "alb": return "sqi"; // Albanian
            case "arm": return "hye"; // Armenian
            case "baq": return "eus"; // Basque
            case "bur": return "mya"; // Burmese
            case "chi": return "zho"; // Chinese
            case "cze": return "ces"; // Czech
            case "dut": return "nld"; // Dutch
            case "fre": return "fra"; // French
            case "geo": return "kat"; // Georgian
            case "ger": return "deu"; // German
            case "gre": return "ell"; // Greek
            case "ice": return "isl"; // Icelandic
            case "mac": return "mkd"; // Macedonian
            case "mao": return "mri"; // Maori
            case "may": return "msa"; // Malay
            case "per": return "fas"; // Persian
            case "rum": return "ron"; // Romanian
            case "slo": return "slk"; // Slovak
            case "tib": return "bod"; // Tibetan
            case "wel": return "cym"; // Welsh
            default: return lang;
        }
    }

}
