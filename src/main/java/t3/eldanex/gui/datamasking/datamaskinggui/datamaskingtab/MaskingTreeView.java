package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The masking view of one collection: its field tree, and beside it the masking rules of the
 * selected field, each painted as a title and a detail line.
 */
public class MaskingTreeView extends Composite {

    final FieldTreeViewer fieldViewer;
    final TableViewer ruleViewer;

    public MaskingTreeView(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        fieldViewer = new FieldTreeViewer(sash);
        ruleViewer = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION);
        ruleViewer.setContentProvider(ArrayContentProvider.getInstance());
        ruleViewer.setLabelProvider(new TwoLineLabelProvider(this, new RuleLabels()));
        fieldViewer.addSelectionChangedListener(e -> {
            Object selected = ((IStructuredSelection) e.getSelection()).getFirstElement();
            ruleViewer.setInput(selected instanceof ColumnGroupNode node ? node.getMaskings() : new Object[0]);
        });
    }

    public void setTable(TableNode table) {
        fieldViewer.setInput(table);
        ruleViewer.setInput(new Object[0]);
    }

    private static class RuleLabels extends LabelProvider implements IStyledLabelProvider {
        @Override
        public StyledString getStyledText(Object element) {
            return new StyledString(getText(element));
        }
    }
}
