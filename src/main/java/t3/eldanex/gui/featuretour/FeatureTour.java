package t3.eldanex.gui.featuretour;

/**
 * The guided feature tours, whose usage telemetry reports by name. The first commit names no tour
 * yet.
 */
public enum FeatureTour {
}
