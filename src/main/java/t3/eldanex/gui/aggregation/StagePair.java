/*
 * Holder that links a parent stage to a target stage with a label; target and label are public and
 * can change, while parent is fixed at construction.
 */
package t3.eldanex.gui.aggregation;

public class StagePair {
    public PipelineStage target;
    public String label;
    final PipelineStage parent;

    public StagePair(PipelineStage parent, PipelineStage target, String label) {
        this.parent = parent;
        this.target = target;
        this.label = label;
    }
}
