/*
 * Checked exception that carries only a message, with no cause attached.
 */
package app.utils;

public class AppException
  extends Exception
{
  public AppException(String message)
  {
    super(message);
  }
}
