/*
 * Lists the page kinds, each with a page name, the key of its access-level setting and, for HOME
 * and DEFAULT only, a page background key.
 */
package app.project.xml;

enum PageKind {

	HOME("home", "homeAccessLevel", "homePageBg"),
	TIMERS("timers", "timersAccessLevel"),
	SECURITY("security", "securityAccessLevel"),
	CAMERAS("cameras", "camerasAccessLevel"),
	SETTINGS("settings", "settingsAccessLevel"),
	SETTINGS_UI("uiprefs", "userSettingsAccessLevel"),
	SETTINGS_SYS("sysSettings", "installSettingsAccessLevel"),
	SETTINGS_SCENES("sceneSettings", "sceneSettingsAccessLevel"),
	SETTINGS_PSIM("psimSettings", "psimSettingsAccessLevel"),
	SETTINGS_GSM("gsmSettings", "gsmSettingsAccessLevel"),
	SETTINGS_EMAIL("emailSettings", "emailSettingsAccessLevel"),
	/**
	 * DEFAULT has no access-level key, so accessLevel is null here; entries built with the
	 * two-argument constructor get a null background.
	 */
	DEFAULT("default", null, "defaultPageBg");

	static public PageKind[] copyValues() {
		return values();
	}

	private PageKind(final String pageName, final String accessLevel) {
		this(pageName, accessLevel, null);
	}

	private PageKind(final String pageName, final String accessLevel, final String pageBackground) {
		this.accessLevel = accessLevel;
		this.pageBackground = pageBackground;
		this.pageName = pageName;
	}

	final String accessLevel, pageBackground, pageName;
}
