/*
 * Holds static lookup tables of ValueMapping pairs that translate between in-memory keys and the
 * strings stored in configuration files, plus two date formatters. toConfigValue walks a table
 * from key to stored value, and fromConfigValue walks it from stored value back to key. Both scan
 * in array order, return the first match and throw IllegalArgumentException when nothing matches.
 * A "*" entry acts as a pass-through wildcard wherever the scan reaches it.
 */
package app.project.xml;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressWarnings("nls")
class MappingTables {
  /**
   * Day-first date pattern, unlike the year-first one in DateFormats.
   */
  static protected DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
  static protected DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  static protected final ValueMapping[] boolMapDirect = {new ValueMapping(Boolean.TRUE, "true"), new ValueMapping(Boolean.FALSE, "false")};
  /**
   * Stores the negation: Boolean.TRUE is written as "false", and "true" reads back as
   * Boolean.FALSE.
   */
  static protected final ValueMapping[] boolMapInverted = {new ValueMapping(Boolean.TRUE, "false"), new ValueMapping(Boolean.FALSE, "true")};
  /**
   * Key "0" is stored as an empty string, so fromConfigValue on "" returns "0".
   */
  static protected final ValueMapping[] repeatMap = {new ValueMapping("0", ""), new ValueMapping("1", "1"), new ValueMapping("2", "2"),
    new ValueMapping("3", "3"), new ValueMapping("4", "4")};
  static protected final ValueMapping[] dateRateMap = {new ValueMapping("never", "0"), new ValueMapping("1minute", "60"),
    new ValueMapping("1hour", "3600"), new ValueMapping("1day", "86400")};
  static protected final ValueMapping[] timeRateMap = {new ValueMapping("never", "0"), new ValueMapping("1minute", "60"),
    new ValueMapping("1hour", "3600"), new ValueMapping("1day", "86400")};
  static protected final ValueMapping[] yesNoMap = {new ValueMapping("no", "false"), new ValueMapping("yes", "true")};
  static protected final ValueMapping[] bitMap = {new ValueMapping("0", "0"), new ValueMapping("1", "1")};
  static protected final ValueMapping[] sendOnAckMap = {new ValueMapping("none", "none"), new ValueMapping("0", "0"), new ValueMapping("1", "1")};
  static protected final ValueMapping[] externalAckMap = {new ValueMapping("none", "none"), new ValueMapping("0", "0"), new ValueMapping("1", "1")};
  /**
   * For example, toConfigValue(pollIntervalMap, "5min") returns "3000", and fromConfigValue with
   * "0" returns "never".
   */
  static protected final ValueMapping[] pollIntervalMap = {new ValueMapping("never", "0"), new ValueMapping("30sec", "300"), new ValueMapping("1min", "600"),
    new ValueMapping("5min", "3000"), new ValueMapping("15min", "9000"), new ValueMapping("30min", "18000"), new ValueMapping("1hour", "36000")};
  static protected final ValueMapping[] logicOpMap = {new ValueMapping("not", "not"), new ValueMapping("and", "and"), new ValueMapping("or", "or"),
    new ValueMapping("xor", "xor"), new ValueMapping("nand", "nand"), new ValueMapping("nor", "nor"), new ValueMapping("xnor", "xnor"),
    new ValueMapping("identity", "identity")};
  static protected final ValueMapping[] gateFilterMap = {new ValueMapping("none", "none"), new ValueMapping("1", "1"), new ValueMapping("0", "0")};
  static protected final ValueMapping[] comparisonMap = {new ValueMapping("gt", "gt"), new ValueMapping("ge", "ge"), new ValueMapping("eq", "eq"),
    new ValueMapping("le", "le"), new ValueMapping("lt", "lt")};
  static protected final ValueMapping[] comparatorActionMap = {new ValueMapping("none", "none"), new ValueMapping("1", "1"), new ValueMapping("0", "0")};
  static protected final ValueMapping[] muxMap = {new ValueMapping("mux2", "mux2"), new ValueMapping("mux4", "mux4"), new ValueMapping("demux2", "demux2"),
    new ValueMapping("demux4", "demux4")};
  static protected final ValueMapping[] delayUnitMap = {new ValueMapping("100msec", "100"), new ValueMapping("1sec", "1000"), new ValueMapping("1min", "60000")};
  static protected final ValueMapping[] cancelIgnoreMap = {new ValueMapping("cancel", "true"), new ValueMapping("ignore", "false")};
  static protected final ValueMapping[] binaryMap = {new ValueMapping("1", "1"), new ValueMapping("0", "0")};
  /**
   * Both "free" and a null key store as ""; reading "" back hits "free" first, so a null key does
   * not survive a round trip.
   */
  static protected final ValueMapping[] valueLimitMap = {new ValueMapping("100", "100"), new ValueMapping("255", "255"), new ValueMapping("360", "360"),
    new ValueMapping("free", ""), new ValueMapping(null, "")};
  static protected final ValueMapping[] objectTypeMap = {new ValueMapping("commObj", "commObj"), new ValueMapping("scene", "scene")};
  /**
   * Several stored names share a key: "fancoil" reads back as "hc" and "mitsubishi" as "standard",
   * while writing "hc" or "standard" yields the first matching entry.
   */
  static protected final ValueMapping[] deviceTypeMap = {new ValueMapping("standard", "standard"), new ValueMapping("hc", "hc"),
    new ValueMapping("hc", "fancoil"), new ValueMapping("standard", "mitsubishi"), new ValueMapping("irsc", "irsc"), new ValueMapping("intesis", "intesis")};
  static protected final ValueMapping[] dataTypeMap = {new ValueMapping("none", "none"), new ValueMapping("1bit", "1bit"), new ValueMapping("1byte", "1byte")};
  static protected final ValueMapping[] dataTypeExtMap = {new ValueMapping("none", "none"), new ValueMapping("1bit", "1bit"), new ValueMapping("1byte", "1byte"),
    new ValueMapping("1bit_hc", "1bit_hc")};
  static protected final ValueMapping[] machineModeMap = {new ValueMapping("none", "none"), new ValueMapping("1bit", "1bit"), new ValueMapping("1byte", "1byte"),
    new ValueMapping("1bit_hc", "1bit_hc")};
  static protected final ValueMapping[] accessLevelMap = {new ValueMapping("none", ""), new ValueMapping("1", "1"), new ValueMapping("2", "2"),
    new ValueMapping("3", "3"), new ValueMapping("4", "4")};
  static protected final ValueMapping[] displayModeMap = {new ValueMapping("text", "text"), new ValueMapping("icon", "icon")};
  static protected final ValueMapping[] toggleModeMap = {new ValueMapping("last", "toggleLast"), new ValueMapping("state", "toggleState")};
  static protected final ValueMapping[] triggerMap = {new ValueMapping("event", "event"), new ValueMapping("change", "change")};
  /**
   * Ends with a "*" wildcard: writing any unlisted key returns the key itself and reading any
   * unlisted name returns it unchanged; "tcs-gateway" reads back as "tcs", but writing "tcs" gives
   * "tcs-avu-ip".
   */
  static protected final ValueMapping[] vendorMap = {new ValueMapping("tcs", "tcs-avu-ip"), new ValueMapping("tcs", "tcs-gateway"),
    new ValueMapping("behnke", "behnke-v2"), new ValueMapping("2n-helios-ip-pro", "2n-helios-ip-basic"), new ValueMapping("*", "*")};

  static protected String toConfigValue(final ValueMapping[] table, final Object key) {
    for (final ValueMapping mapping : table) {
      // Checked before the key comparison, so entries after a "*" are never reached; the cast
      // throws ClassCastException for a non-String key.
      if ("*".equals(mapping.key))
        return (String) key;
      // Null-aware comparison, needed because valueLimitMap has a null key.
      if (mapping.key == null ? key == null : mapping.key.equals(key))
        return mapping.value;
    }
    throw new IllegalArgumentException("No mapping for " + key);
  }

  static protected Object fromConfigValue(final ValueMapping[] table, final String value) {
    for (final ValueMapping mapping : table) {
      // A wildcard on the stored side returns the input string untouched.
      if ("*".equals(mapping.value))
        return value;
      // A null argument matches no listed value, so it reaches the exception unless a "*" entry
      // returns it first.
      if (mapping.value.equals(value))
        return mapping.key;
    }
    throw new IllegalArgumentException("No inverse mapping for " + value);
  }

}
