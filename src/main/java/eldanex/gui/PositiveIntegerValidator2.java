/*
 * Checks dialog input as a positive whole number, returning an error message, or null when the
 * input is accepted.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class PositiveIntegerValidator2 implements IInputValidator {
  final TabOpener owner;

  PositiveIntegerValidator2(final TabOpener owner) {
    this.owner = owner;
  }

  /**
   * Only text that Integer.parseInt accepts can pass. "5" passes; "0" and "-3" get the
   * at-least-one message; "abc", "" and values outside int range get Invalid input.
   */
  @Override
  public String isValid(final String aInput) {
    try {
      final int fetchSize = Integer.parseInt(aInput);
      if (fetchSize <= 0) {
        return "At least 1 document needs to be loaded";
      }
    }
    catch (final NumberFormatException e) {
      return "Invalid input";
    }
    return null;
  }
}
