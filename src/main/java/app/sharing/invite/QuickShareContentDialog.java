package app.sharing.invite;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import t3.items.ItemKind;
import t3.teamsharing.QuickShare;
import t3.utils.gui.icons.IconFactory;

/**
 * Shows a received Quick Share: who sent it, the item it holds and what accepting it does, and lets
 * the user accept or decline it.
 */
class QuickShareContentDialog extends Dialog
{
  /** What {@link #open()} returns when the user declines the Quick Share. */
  static final int DECLINED = -1;
  
  private static final int DECLINE_ID = IDialogConstants.NO_ID;
  
  private final QuickShare quickShare;
  private TableViewer contentViewer;
  /** The Accept button, enabled only when an item of this kind can be stored here. */
  Button optionsControl;
  
  /**
   * What accepting stores, for an item and for a folder: connections go to the connection trees, a
   * saved query to the folder that the user picks.
   */
  enum AcceptOption
  {
    MONGODB_CONNECTION("Added to your MongoDB connections", "Added to your MongoDB connections with its connections"),
    SQL_CONNECTION("Added to your SQL connections", "Added to your SQL connections with its connections"),
    BOOKMARK("Saved to the folder of saved queries that you choose", "Saved with its queries to the folder that you choose"),
    NONE("Cannot be accepted in this version", "Cannot be accepted in this version");
    
    private final String textToDisplay;
    private final String textToDisplayFolder;
    
    AcceptOption(String textToDisplay, String textToDisplayFolder)
    {
      this.textToDisplay = textToDisplay;
      this.textToDisplayFolder = textToDisplayFolder;
    }
    
    String getTextToDisplay()
    {
      return textToDisplay;
    }
    
    String getTextToDisplayFolder()
    {
      return textToDisplayFolder;
    }
  }
  
  /**
   * {@link #open()} returns {@link IDialogConstants#OK_ID} to accept, {@link #DECLINED} to decline,
   * or {@link IDialogConstants#CANCEL_ID} when the dialog is closed without a choice.
   */
  QuickShareContentDialog(Shell shell, QuickShare quickShare)
  {
    super(shell);
    this.quickShare = quickShare;
  }
  
  /** What accepting does with the element, by its kind. */
  AcceptOption getOption(Object element)
  {
    ItemKind kind = element instanceof QueryKeys<?> node && node.getKind() != null ? node.getKind() : quickShare.getKind();
    return switch (kind)
    {
      case MONGODB_CONNECTION -> AcceptOption.MONGODB_CONNECTION;
      case SQL_CONNECTION -> AcceptOption.SQL_CONNECTION;
      case BOOKMARK -> AcceptOption.BOOKMARK;
      default -> AcceptOption.NONE;
    };
  }
  
  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Review Quick Share");
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    
    Label label = new Label(area, SWT.WRAP);
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    label.setText(String.format(
        "%s would like to share the %s \"%s\" with you. Would you like to accept it?",
        quickShare.getSender() == null ? "Someone" : quickShare.getSender().getDisplayName(),
        quickShare.getKind().getDescription(),
        quickShare.getName()));
    
    contentViewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    contentViewer.getTable().setHeaderVisible(true);
    GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
    tableData.heightHint = 80;
    contentViewer.getTable().setLayoutData(tableData);
    contentViewer.setContentProvider(ArrayContentProvider.getInstance());
    
    TableViewerColumn nameColumn = new TableViewerColumn(contentViewer, SWT.NONE);
    nameColumn.getColumn().setText("Item");
    nameColumn.getColumn().setWidth(220);
    nameColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element)
      {
        return element instanceof MenuBuilder<?,?> node ? node.getName() : "";
      }
      
      @Override
      public Image getImage(Object element)
      {
        return element instanceof MenuBuilder<?,?> node && node.getIcon() != null ? IconFactory.getImage(node.getIcon()) : null;
      }
    });
    
    TableViewerColumn optionColumn = new TableViewerColumn(contentViewer, SWT.NONE);
    optionColumn.getColumn().setText("When accepted");
    optionColumn.getColumn().setWidth(320);
    optionColumn.setLabelProvider(new QuickShareLabelProvider(this));
    
    return area;
  }
  
  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    // The rows are labelled from the Accept button's state, so they are filled once the button exists.
    optionsControl.setEnabled(quickShare.getContent() != null && getOption(quickShare) != AcceptOption.NONE);
    contentViewer.setInput(List.of(quickShare.createNode(null)));
    return contents;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    optionsControl = createButton(parent, IDialogConstants.OK_ID, "Accept", true);
    createButton(parent, DECLINE_ID, "Decline", false);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
  }
  
  @Override
  protected void buttonPressed(int buttonId)
  {
    if (buttonId == DECLINE_ID)
    {
      setReturnCode(DECLINED);
      close();
      return;
    }
    super.buttonPressed(buttonId);
  }
}
