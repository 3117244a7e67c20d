/*
 * IOException that carries a separate details string, returned by getDetail, alongside its
 * message.
 */
package app.project.xml;

import java.io.IOException;

@SuppressWarnings("serial")
public final class ConfigIoException extends IOException {

  public ConfigIoException(final String message, final String details) {
    super(message);
    this.details = details;
  }

  public final String getDetail() {
    return details;
  }

  private String details;

}
