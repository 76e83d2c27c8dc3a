/*
 * MessageLogger that discards all text and keeps only the error from each log call, so
 * ManagedConnector can read a failure after the asynchronous connect finishes.
 */
package t3.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.MessageLogger;

class ConnectErrorCapture implements MessageLogger {

  final AtomicReference errorHolder;
  final ManagedConnector connector;
  
  ConnectErrorCapture(ManagedConnector connector, AtomicReference errorHolder) {
    this.connector = connector;
    this.errorHolder = errorHolder;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void log(String s, boolean success, Throwable error, boolean silent) {
    // Each call overwrites the holder, so the last logged error wins, and a call with a null error
    // clears an earlier one.
    errorHolder.set(error);
  }

  @Override
  public void logLine(String s) {
  }

  @Override
  public void flush() {
    // Do nothing
  }

}
