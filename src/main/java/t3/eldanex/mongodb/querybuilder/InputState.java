package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.Restorable;

/**
 * Saved state from which a {@link ValueTypeEditor} is restored.
 */
public class InputState extends DocumentNode
{
    public InputState() { }
    public InputState(Map delegate) { super(delegate); }

    /**
     * Version 1 and type "TypeInput" identify this node when editors are restored.
     */
    @Override public int getVersion() { return 1; }
    @Override public String getType() { return "TypeInput"; }

    /**
     * Restoration builds a ValueTypeEditor from this node and the supplied arguments.
     */
    public ValueTypeEditor createEditor(ArgumentMap args) { return new ValueTypeEditor(this, args); }

    @Override public Restorable create(ArgumentMap args) { return createEditor(args); }
}
