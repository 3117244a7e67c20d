package language;

import core.FeatureFlags;
import i18n.Messages;

import java.util.Vector;

public enum Language {

    /**
     * The declaration order matters: the first constant is DEFAULT, and getVisibleLanguages keeps
     * this order.
     */
    SPANISH ("es", "Español"), ENGLISH ("en", "English"), GERMAN ("de", "Deutsch");

    /**
     * The default language (returned when a missing locale is requested).
     */
    public static final Language DEFAULT = copyValues()[0];


    /**
     * The two-letter ISO 639-1 language code.
     */
    private String code;


    /**
     * The name to be used displaying this language to the user.
     */
    private String displayName;


    /**
     * Every constant is declared through the two-argument constructor, so all are visible.
     */
    private boolean visible;


    /**
     * Constructor.
     *
     * @param languageCode Two letter ISO 639-1 language code.
     */
    private Language(String languageCode, String displayName) {
        this(languageCode, displayName, true);
    }


    private Language(String languageCode, String displayName, boolean visible) {
        this.code = languageCode;
        this.displayName = displayName;
        this.visible = visible;
    }


    /**
     * Returns the two-letter ISO 639-1 language code.
     *
     * @return the two-letter ISO 639-1 language code.
     */
    public final String getCode() {
        return (code);
    }


    public final String toString() {
        return (displayName);
    }


    public static Language[] getVisibleLanguages() {
        Vector languages = new Vector();
        for (Language language : copyValues()) {
            if (language.visible) {
                languages.add(language);
            }
        }

        // Preserves declaration order; the result is empty if no language is visible.
        return (Language[]) languages.toArray(new Language[0]);
    }


    public static Language getCurrent() {
        // The current language is resolved from the flag once and then cached. A missing or
        // unknown code falls back to DEFAULT.
        if (current == null) {
            String languageCode = FeatureFlags.getString("ui.language");
            Language lang = null;

            for (Language language : copyValues()) {
                if (language.code.equals(languageCode)) {
                    lang = language;

                    break;
                }
            }

            if (lang == null) {
                lang = DEFAULT;
            }

            current = lang;
        }

        return (current);
    }


    public static void setCurrent(Language language) {
        // The language must be non-null. The choice takes effect immediately and is saved to the
        // ui.language flag.
        current = language;
        FeatureFlags.set("ui.language", language.code);
    }

    private static Language current;


    /** Copy the values of this enum. */
    private static Language[] copyValues() {
        // values() returns a new array on each call, so callers cannot alter the constants' order.
        return values();
    }


    public static void loadBundles() {
        Package langPackage = Language.class.getPackage();
        // For this package the base name is "language.language".
        Messages.setBaseName(langPackage.getName() + ".language");
        String dir = FeatureFlags.getString("languages.basedir");

        if (dir != null) {
            Messages.setBaseDir(dir);
        }

        Language lang = getCurrent();
        // The bundle follows the current language, e.g. "es" for SPANISH. Call this again after
        // setCurrent to switch bundles.
        Messages.setLanguage(lang.code);
    }

}
