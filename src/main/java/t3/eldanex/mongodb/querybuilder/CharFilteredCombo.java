/*
 * Attaches autocompletion from ComboAutoComplete to a combo, using a ComboContentAdapter and the
 * given items. The two-argument constructor passes true as the last superclass flag, and the
 * three-argument one passes the caller's ignoreCase.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.swt.widgets.Combo;

import app.utils.gui.ComboAutoComplete;

public class CharFilteredCombo extends ComboAutoComplete {

   public CharFilteredCombo(Combo combo, String[] items) {
      super(combo, new ComboContentAdapter(), items, false, true);
   }

   public CharFilteredCombo(Combo combo, String[] items, boolean ignoreCase) {
      super(combo, new ComboContentAdapter(), items, false, ignoreCase);
   }

   protected boolean isValidChar(char c) {
      // Accepts letters, digits and the punctuation listed here; any other character, space
      // included, is rejected.
      if ("_-!#.,+()[]%&/\\\u00b4`;'^<>".indexOf(c) >= 0) {
         return true;
      }
      return Character.isLetterOrDigit(c);
   }
}
