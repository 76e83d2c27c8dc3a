package t3.compare2;

/**
 * The two trees of a compare and sync tab: the source collections on the left and the target
 * collections on the right.
 */
public enum TabHost {
    SourceTree,
    TargetTree
}
