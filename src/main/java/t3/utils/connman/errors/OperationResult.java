/*
 * Mutable outcome record for an operation: callers fill in the public summary, details, error and
 * failed flag, which start as empty strings and not failed.
 */
package t3.utils.connman.errors;

import java.util.Objects;

public class OperationResult {

  public String summary;
  public String details;
  public Throwable error;
  public boolean failed;
  final OperationOwner owner;

  public OperationResult(OperationOwner owner) {
    this.owner = owner;
    summary = "";
    details = "";
    failed = false;
  }

  public boolean isFailed() {
    return failed;
  }

  public boolean isSucceeded() {
    return !failed;
  }

  @Override
  public boolean equals(Object obj) {
    // Guard
    if (!(obj instanceof OperationResult)) {
      return false;
    }

    OperationResult or = (OperationResult) obj;

    // Equality ignores error and owner, so two results with the same texts and flag are equal even
    // when their exceptions differ.
    return Objects.equals(summary, or.summary)
        && Objects.equals(details, or.details)
        && failed == or.failed;
  }

  @Override
  public String toString() {
    return summary;
  }
}
