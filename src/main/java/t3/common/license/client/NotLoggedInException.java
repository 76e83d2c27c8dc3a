package t3.common.license.client;

/**
 * Thrown when an operation needs an access token and no user is signed in.
 */
public class NotLoggedInException extends Exception {

  public NotLoggedInException() {
    this("Not logged in.");
  }

  public NotLoggedInException(final String msg) {
    super(msg);
  }

}
