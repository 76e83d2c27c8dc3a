package app.utils.document;

/**
 * How detection treats the nodes it finds; SQUASH merges them into one node.
 */
public enum DetectMode {
    SQUASH
}
