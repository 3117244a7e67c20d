package core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import logging.Log;

/**
 * Persistent settings and feature switches, kept in the user preferences node
 * "com/jalrerio/knxview".
 */
public final class FeatureFlags {

	/** When set, project files are written and read in their encoded form. */
	public static boolean encodedFiles = false;

	private static final String FEATURE_PREFIX = "features.";

	private static final Preferences preferences = Preferences.userRoot().node(
			"com/jalrerio/knxview");

	/** The features.* answers of this run, as first read: a feature set now takes effect at the next start. */
	private static final Map<String, String> features = new HashMap<String, String>();

	/**
	 * Tells whether a setting is switched on ("1", "true" or "yes").
	 * @param key the setting
	 * @return true when its value switches it on
	 */
	public static boolean isEnabled(String key) {
		// A features.* key is read once per run and kept, even when unset (null, so off); set()
		// changes its answer only after a restart.
		if(key.startsWith(FEATURE_PREFIX) && !features.containsKey(key))
			features.put(key, getString(key));
		// Other keys are read from the preferences on every call.
		String value = key.startsWith(FEATURE_PREFIX) ? features.get(key) : getString(key);
		return "1".equals(value) || "true".equalsIgnoreCase(value)
				|| "yes".equalsIgnoreCase(value);
	}

	/**
	 * Returns the value of a setting.
	 * @param key the setting
	 * @return its value, null when it is not set
	 */
	public static String getString(String key) {
		return preferences.get(key, null);
	}

	/**
	 * Stores a setting; a null value removes it.
	 * @param key the setting
	 * @param value the new value, stored as String.valueOf(value)
	 */
	public static void set(String key, Object value) {
		if(value == null)
			preferences.remove(key);
		else
			preferences.put(key, String.valueOf(value));
		// Each set() is flushed at once; a failed flush is only logged, and the caller is not
		// told.
		try {
			preferences.flush();
		} catch(BackingStoreException e) {
			Log.error(e);
		}
	}

	/**
	 * Returns the enabled feature settings (the keys starting with "features.").
	 * @return the keys of the enabled features
	 */
	public static Iterable<String> getAllFeatures() {
		List<String> enabled = new ArrayList<String>();
		try {
			// When the keys cannot be listed, the failure is logged and the list comes back empty.
			for(String key : preferences.keys())
				if(key.startsWith(FEATURE_PREFIX) && isEnabled(key))
					enabled.add(key);
		} catch(BackingStoreException e) {
			Log.error(e);
		}
		return enabled;
	}
}
