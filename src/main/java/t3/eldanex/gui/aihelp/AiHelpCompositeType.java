/*
 * Registers the AI help tab as a saved-state type and builds its composite. The framework calls
 * create, which forwards to createComposite; that passes this state object and the arguments into
 * a new AiHelpComposite.
 */
package t3.eldanex.gui.aihelp;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentInstance;
import t3.utils.state.SubordinateState;

public class AiHelpCompositeType extends SubordinateState {

    public AiHelpCompositeType() {
        super();
    }

    /**
     * Rebuilds the state from a previously stored map of values, which the superclass reads.
     */
    public AiHelpCompositeType(Map values) {
        super(values);
    }

    @Override
    public int getVersion() {
        // Reported as the state format version alongside the saved values.
        return 1;
    }

    /**
     * Hands this state instance to the composite, so the composite reads from and writes to this
     * object.
     */
    public AiHelpComposite createComposite(ArgumentMap args){
        AiHelpComposite aiHelpComposite = new AiHelpComposite(this, args);
        return aiHelpComposite;
    }

    @Override
    public ComponentInstance create(ArgumentMap args) {

        return createComposite(args);
    }

    @Override
    public String getType() {
        // Type key that pairs the stored state with this class.
        return "AiHelpComposite";
    }


}
