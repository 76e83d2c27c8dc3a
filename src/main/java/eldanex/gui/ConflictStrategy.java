package eldanex.gui;

import java.util.Map;

import t3.utils.state.DocumentNode;

/**
 * Saved state of a collation options form: the custom-collation flag and the selected option
 * indices.
 */
public class ConflictStrategy extends DocumentNode {

    public ConflictStrategy() {
    }

    public ConflictStrategy(Map data) {
        super(data);
    }

    /** How many values the state holds. */
    public int size() {
        return getOptions().size();
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "CollationOptionsComposite";
    }
}
