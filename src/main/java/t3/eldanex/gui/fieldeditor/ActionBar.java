package t3.eldanex.gui.fieldeditor;

import java.util.Collection;

/**
 * What a field name input starts from: the name it shows first and the names already taken
 * beside it, which the input rejects as duplicates.
 */
public class ActionBar {

    final String initialName;
    final Collection<String> existingNames;

    public ActionBar(String initialName, Collection<String> existingNames) {
        this.initialName = initialName;
        this.existingNames = existingNames;
    }
}
