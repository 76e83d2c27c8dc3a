package t3.eldanex.gui.actions;

/**
 * A tab that edits a saved query or script and keeps track of its loaded query, so closing it can
 * ask to save unsaved changes.
 */
public interface TreeOwner extends DocsViewBase {
}
