package t3.eldanex.gui.editor;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import app.utils.uuid.AppContext;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

/**
 * Keeps the split between the editor and the visual query builder in the IntelliShellQB store
 * whenever the builder is resized, so that the next panel opens with the same split.
 */
class ControlResizeListener extends ControlAdapter
{
    final QueryEditorPanel panel;

    ControlResizeListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void controlResized(final ControlEvent e)
    {
        if (!panel.visualBuilderVisible || panel.splitter.isDisposed()) return;
        QueryBuilder.writeWeights(AppContext.getInstance().getStore("IntelliShellQB"), panel.splitter.getWeights());
    }
}
