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
        // Flips the group's include flag and saves it as the new default, so containers created
        // later start with this value.
        group.include = !group.include;
        group.includeToggle.setSelection(group.include);
        AppSettings.getInstance().setIncludeByDefault(group.include);
        AppSettings.getInstance().save();
        group.callbacks.refreshDisplay();
    }
}
