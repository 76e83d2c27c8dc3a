package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

class ProjectionToggleListener extends SelectionAdapter
{

    final ClauseGroup group;

    ProjectionToggleListener(ClauseGroup clauseGroup) {
        super();
        group = clauseGroup; 
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Flips the group's field name proposals and saves the choice, so groups created later
        // start with this value.
        group.fieldNamesEnabled = !group.fieldNamesEnabled;
        group.fieldNamesItem.setSelection(group.fieldNamesEnabled);
        AppSettings.getInstance().setQueryBuilderAutoCompletion(group.fieldNamesEnabled);
        AppSettings.getInstance().save();
        group.callbacks.refreshDisplay();
    }
}
