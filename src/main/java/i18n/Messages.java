package i18n;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import logging.Log;

/**
 * Localized texts, read from UTF-8 property bundles. A missing key (or a
 * missing bundle) gives back the key itself.
 */
public final class Messages {

	/** Bundle lookup that never falls back to the JVM default locale. */
	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	/**
	 * The default bundle name, looked up through the loader below.
	 */
	private static String baseName = "language.language";

	private static ClassLoader loader = Messages.class.getClassLoader();

	private static Locale locale = Locale.ROOT;

	private static ResourceBundle bundle;

	/**
	 * False means the next lookup reloads the bundle. Every setter resets it.
	 */
	private static boolean loaded;

	/**
	 * Returns the text of a key in the current language.
	 * @param key the message key
	 * @return the text, the key itself when it is missing, "" for a null key
	 */
	public static synchronized String get(String key) {
		if(key == null)
			return "";
		// Without a bundle, every key is returned as its own text.
		ResourceBundle current = getBundle();
		if(current == null)
			return key;
		try {
			return current.getString(key);
		} catch(MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Formats the text of a key with java.text.MessageFormat.
	 * @param key the message key
	 * @param args the values of the pattern's arguments
	 * @return the formatted text
	 */
	public static String format(String key, Object... args) {
		String pattern = get(key);
		// A missing key becomes the pattern itself. In MessageFormat, single quotes quote text and
		// {n} is replaced by argument n.
		return new MessageFormat(pattern, getLocale()).format(args);
	}

	/**
	 * Sets the base name of the bundles, e.g. "language.language".
	 * @param name the resource bundle base name
	 */
	public static synchronized void setBaseName(String name) {
		baseName = name;
		// Takes effect on the next lookup.
		loaded = false;
	}

	/**
	 * Loads the bundles from a directory instead of the classpath.
	 * @param dir the directory holding the bundles' packages
	 */
	public static synchronized void setBaseDir(String dir) {
		try {
			URL url = new File(dir).toURI().toURL();
			// A null parent means bundles are searched only in this directory, not on the
			// classpath.
			loader = new URLClassLoader(new URL[] { url }, null);
			loaded = false;
		} catch(MalformedURLException e) {
			// On failure the previous loader stays in use.
			Log.error(e);
		}
	}

	/**
	 * Sets the language of the texts and reloads the bundle.
	 * @param code two-letter ISO 639-1 language code
	 */
	public static synchronized void setLanguage(String code) {
		locale = new Locale(code);
		loaded = false;
		// Loads at once, so a missing bundle is logged when the language is set.
		getBundle();
	}

	/**
	 * Synchronized because format reads the locale without holding the lock.
	 */
	private static synchronized Locale getLocale() {
		return locale;
	}

	/**
	 * Not synchronized itself; it is called only from synchronized methods of this class.
	 */
	private static ResourceBundle getBundle() {
		if(!loaded) {
			// Set before loading, so a missing bundle is tried and logged once, not on every
			// lookup.
			loaded = true;
			try {
				bundle = ResourceBundle.getBundle(baseName, locale, loader, CONTROL);
			} catch(MissingResourceException e) {
				Log.warn("Message bundle not found: " + baseName + " (" + locale + ")");
				bundle = null;
			}
		}
		return bundle;
	}
}
