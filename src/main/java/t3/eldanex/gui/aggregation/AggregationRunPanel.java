/*
 * Toolbar panel whose content is a TimeWidget wired to the run action given to the constructor,
 * with a Run item that starts disabled inside a disabled toolbar.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolbarComposite;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TimeWidget;

public class AggregationRunPanel extends ToolbarComposite {

	/**
	 * Handed to the TimeWidget when the content is built.
	 */
	protected Runnable runAction;

	private TimeWidget timeWidget;

	public AggregationRunPanel(Composite parent, Runnable actionOnMaxResults) {
		super(parent, false);

		// Assigned before initContent so the TimeWidget gets a non-null action.
		runAction = actionOnMaxResults;
	
		initContent();
	}

	@Override
	protected void initContent() {
		content.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(1).build());
		// timeWidget is assigned only here, so setTime works only after initContent has run.
		timeWidget = new TimeWidget(content, SWT.NONE, true, true, runAction);
		// Disabled after the content is built, so the Run item cannot be clicked from this panel.
		toolBar.setEnabled(false);
	}
	
	@Override
	protected void onToolbarBuilt() {
		// The Run item is added before the superclass hook runs, starts disabled, and gets no
		// selection listener here.
		ToolItem runQueryToolItem = new ToolItem(toolBar, SWT.PUSH);
		runQueryToolItem.setImage(IconFactory.getImage(IconName.Run));
		runQueryToolItem.setToolTipText("Execute");
		runQueryToolItem.setEnabled(false);
		super.onToolbarBuilt();
	}
	
	public void setTime(LocalDateTime markedTime) {
		timeWidget.setTime(markedTime);
	}
}
