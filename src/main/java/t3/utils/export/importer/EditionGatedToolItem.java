/*
 * Tool item whose enabled state depends on the edition. setEnabled applies the requested state
 * only under the Ultimate edition or a valid license. Otherwise it forces the item off and, while
 * the toolbar is alive, sets a tooltip that explains the limit. The toolbar is laid out again
 * after every call.
 */
package t3.utils.export.importer;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.LicenseInfo;
import app.utils.AppInfo;
import t3.utils.widgets.WidgetUtils;

class EditionGatedToolItem extends ToolItem {

    final ImportPage page;
    final ToolBar toolBar;

    EditionGatedToolItem(ImportPage page, ToolBar parent, int style, ToolBar toolBar) {
        super(parent, style);
        this.page = page;
        this.toolBar = toolBar;
    }

    @Override
    protected void checkSubclass() { }

    @Override
    public void setEnabled(boolean enabled) {
        LicenseInfo license = AppInfo.getLicense();
        if (AppInfo.getActiveEdition().isUltimate() || license.isValid()) {
            super.setEnabled(enabled);
        } else {
            super.setEnabled(false);
            if (WidgetUtils.isAlive(toolBar)) {
                this.setToolTipText("This option is currently only supported in the Ultimate Edition of Studio 3T");
            }
        }
        if (WidgetUtils.isAlive(toolBar)) {
            toolBar.layout();
        }
    }

}
