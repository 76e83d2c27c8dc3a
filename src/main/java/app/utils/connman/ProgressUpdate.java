/*
 * Carries one progress message from a reporter along with optional success, error, indeterminate
 * and stopped flags.
 */
package app.utils.connman;

public class ProgressUpdate {

  public final String message;
  /**
   * Null means the outcome is not yet known, as opposed to an explicit true or false.
   */
  public Boolean succeeded;
  public Throwable error;
  /**
   * Null means the update does not say either way.
   */
  public Boolean indeterminate;
  public boolean stopped;
  // The reporter that sent this update
  final ProgressReporter reporter;

  ProgressUpdate(final ProgressReporter reporter, final String message) {
    this.reporter = reporter;
    this.succeeded = null;
    this.error = null;
    this.indeterminate = null;
    this.stopped = false;
    this.message = message;
  }

  /**
   * Setters return this so they can be chained, for example setSucceeded(false).setError(e).
   */
  ProgressUpdate setSucceeded(Boolean succeeded) {
    this.succeeded = succeeded;
    return this;
  }

  ProgressUpdate setError(Throwable error) {
    this.error = error;
    return this;
  }

  ProgressUpdate setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
    return this;
  }

  ProgressUpdate setStopped(final boolean stopped) {
    this.stopped = stopped;
    return this;
  }

  @Override
  public String toString() {
    // The error's message is appended to the text when an error is set.
    return "ProgressUpdate: " + (error == null ? message : message + " " + error.getMessage());
  }
}
