package t3.eldanex.gui.export;

/**
 * Marks an export tab, so the main window can find it again when a tab is reopened from its
 * prototype.
 */
public interface ExportSourceView {
}
