package app.compare.ui;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import app.compare.FieldDiff;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Table of the fields that differ between the compared documents, with the number of values each
 * holds on the source side; the button or a double click shows the values of the selected fields.
 */
public class CompareTable extends Composite {

	final TableViewer viewer;
	final Table table;
	final Button actionButton;

	public CompareTable( Composite parent, List<FieldDiff> fields ) {

		super( parent, SWT.NONE );
		setLayout( new GridLayout() );
		viewer = new TableViewer( this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION );
		table = viewer.getTable();
		table.setHeaderVisible( true );
		table.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		viewer.setContentProvider( ArrayContentProvider.getInstance() );

		TableViewerColumn pathColumn = new TableViewerColumn( viewer, SWT.NONE );
		pathColumn.getColumn().setText( "Field" );
		pathColumn.getColumn().setWidth( 250 );
		pathColumn.setLabelProvider( new ColumnLabelProvider() {

			@Override
			public String getText( Object element ) {

				return ((FieldDiff) element).getPath();
			}
		} );
		TableViewerColumn countColumn = new TableViewerColumn( viewer, SWT.NONE );
		countColumn.getColumn().setText( "Source values" );
		countColumn.getColumn().setWidth( 100 );
		countColumn.setLabelProvider( new CountLabelProvider( this ) );
		viewer.setInput( fields );

		actionButton = new Button( this, SWT.PUSH );
		actionButton.setText( "Show values..." );
		actionButton.setEnabled( false );

		table.addSelectionListener( new SelectionEnabledListener( this ) );
		table.addMouseListener( new DoubleClickListener( this ) );
		table.addFocusListener( new PanelFocusListener( this ) );
		actionButton.addSelectionListener( new EditSelectionListener( this ) );
	}

	/** Gives the table the focus and brings the button in line with its selection. */
	public void activate() {

		table.setFocus();
		actionButton.setEnabled( table.getSelectionCount() > 0 );
	}

	/** Shows the source and target values of the selected fields. */
	public void editSelected() {

		IStructuredSelection selection = viewer.getStructuredSelection();
		if( selection.isEmpty() ) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for( Object element : selection.toList() ) {
			FieldDiff field = (FieldDiff) element;
			text.append( field.getPath() ).append( "\n  source: " ).append( field.getSourceSide() )
					.append( "\n  target: " ).append( field.getTargetSide() ).append( "\n" );
		}
		Dialogs.showInfo( getShell(), "Differing field values", text.toString() );
	}
}
