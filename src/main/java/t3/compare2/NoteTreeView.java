package t3.compare2;

import org.pmw.tinylog.Logger;

import app.utils.connman.MessageLogger;

/**
 * Connection log of the compare and sync tab: the messages of a connection it opens go to the
 * application log under the tab's name.
 */
class NoteTreeView implements MessageLogger {

  final ComparisonTab view;

  NoteTreeView(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public String getName() {
    return "Data Compare and Sync";
  }

  @Override
  public void logLine(String message) {
    Logger.info("{}: {}", getName(), message);
  }

  @Override
  public void flush() {
    // Each line is written to the log at once.
  }

  @Override
  public void log(String message, boolean success, Throwable error, boolean trackStatus) {
    if (error != null) {
      Logger.warn(error, "{}: {}", getName(), message);
    } else {
      Logger.info("{}: {}", getName(), message);
    }
  }
}
