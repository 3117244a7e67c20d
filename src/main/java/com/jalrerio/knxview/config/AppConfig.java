package com.jalrerio.knxview.config;

/**
 * Build information and program-wide switches.
 */
public final class AppConfig {

	public static String name = "KNXView Config";

	public static String version = "3.4.0";

	public static String copyright = "2009-2026 VendorCo";

	public static String buildDate = "2026-12-10";

	/** Forces the new user interface model (firmware 4.0). */
	public static boolean newUiEnabled = false;

	/** Writes and reads projects in the JSON form instead of XML. */
	public static boolean useJsonFormat = false;
}
