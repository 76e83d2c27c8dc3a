package t3.eldanex.gui.aggregation;

/**
 * A run of part of the pipeline, up to one stage: the stage index it stops at and whether it is
 * still running.
 */
public class StageContext {
    private final int stageIndex;
    private boolean busy;

    public StageContext(int stageIndex) {
        this.stageIndex = stageIndex;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
