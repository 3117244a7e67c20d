/*
 * Checked exception that carries only a message string.
 */
package app.project.xml;

@SuppressWarnings("serial")
final class ConfigException extends Exception {
  ConfigException(final String msg) {
    super(msg);
  }
}
