package t3.eldanex.gui.onboarding;

/**
 * The kinds of hint that a results view can be marked with; each kind is shown at most once. The
 * first commit names no kind yet.
 */
public enum ViewDecoration {
}
