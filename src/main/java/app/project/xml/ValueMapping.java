/*
 * One key-to-string pair used by the MappingTables lookup tables.
 */
package app.project.xml;

public final class ValueMapping {

  public ValueMapping(final Object key, final String value) {
    this.key = key;
    this.value = value;
  }

  Object key;
  String value;
}
