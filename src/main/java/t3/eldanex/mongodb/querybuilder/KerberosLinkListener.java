package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.DocumentNode;
import t3.utils.state.StateNode;

/**
 * Saved state of one criterion row: the states of its controls and of its value editor, which
 * is restored under the "valueEditor" key.
 */
public class KerberosLinkListener extends StateNode {
   private static final long serialVersionUID = 1L;

   public KerberosLinkListener() {
   }

   public KerberosLinkListener(Map values) {
      super(values);
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "FieldRule";
   }

   /**
    * Keeps the editor's own saved state; an editor that saves none leaves the key unset.
    */
   public void setValueEditor(ValueEditor editor) {
      DocumentNode state = editor == null ? null : editor.getSavedState();
      if (state != null) {
         put("valueEditor", state);
      }
   }
}
