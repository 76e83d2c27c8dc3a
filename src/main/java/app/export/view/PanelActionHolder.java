package app.export.view;

/**
 * Gives a control's listener the panel whose action it runs.
 */
class PanelActionHolder {

    final ExportPanel panel;

    PanelActionHolder(ExportPanel panel) {
        this.panel = panel;
    }

}
