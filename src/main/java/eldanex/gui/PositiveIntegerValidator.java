/*
 * Input validator for a document count that returns an error message or null to accept. For
 * example, "0" or "-3" gives the at-least-one message, while "abc", null or a number beyond int
 * range gives Invalid input, and "20" is accepted.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class PositiveIntegerValidator implements IInputValidator {
    final TabOpener owner;

    PositiveIntegerValidator(TabOpener owner) {
        this.owner = owner;
    }

    @Override
    public String isValid(String newText) {
        try {
            int n = Integer.parseInt(newText);
            if (n <= 0) {
                return "At least 1 document needs to be loaded";
            }
        }
        catch (NumberFormatException e) {
            return "Invalid input";
        }
        return null;
    }
}
