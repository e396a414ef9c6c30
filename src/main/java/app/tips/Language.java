/*
 * Enumerates tip languages, each pairing a string resource for its display name with a language
 * code such as "de"; CHINESE_SIMPLIFIED uses "zh-hans", a tag with a script subtag.
 */
package app.tips;

import com.obretia.ride_allinone.R;

public enum Language {
    GERMAN (R.string.german, "de"),
    ENGLISH (R.string.english, "en"),
    SPANISH (R.string.spanish, "es"),
    FRENCH (R.string.french, "fr"),
    ITALIAN (R.string.italian, "it"),
    JAPANESE (R.string.japanese, "ja"),
    NETHERLANDS (R.string.dutch, "nl"),
    PORTUGUESE (R.string.portuguese, "pt"),
    RUSSIAN (R.string.russian, "ru"),
    CHINESE_SIMPLIFIED (R.string.chineseSimplified, "zh-hans"),
    OTHER (R.string.otherLanguage, "");

    /**
     * String resource id for the display name, resolved by callers against a Context.
     */
    public final int nameRes;
    public final String code;

    Language(int nameRes, String code) {
        this.nameRes = nameRes;
        this.code = code;
    }
}
