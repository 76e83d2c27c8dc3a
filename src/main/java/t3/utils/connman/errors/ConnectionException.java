/*
 * Checked exception for connection failures whose getMessage never returns blank text: it falls
 * back first to the formatted cause, then to a fixed "Unknown error".
 */
package t3.utils.connman.errors;

import org.apache.commons.lang3.StringUtils;

import app.utils.ErrorTextFormatter;

public class ConnectionException extends Exception {
  
  public ConnectionException(String message) {
    super(message);
  }
  
  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  @Override
  public String getMessage() {
    String message = super.getMessage();
    if (StringUtils.isBlank(message)) {
      message = ErrorTextFormatter.format(getCause());
    }
    return StringUtils.isBlank(message) ? "Unknown error" : message;
  }
  
}
