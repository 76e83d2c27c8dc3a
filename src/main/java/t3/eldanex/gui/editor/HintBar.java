package t3.eldanex.gui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.editor.source.ScriptEditor;

/**
 * The bar below a script editor: a hint or the editor's error count, a documentation link and a
 * check item that switches auto-suggestions.
 */
public class HintBar extends Composite
{
   private final Label textLabel;
   private final Link link;
   private final ToolItem toggleItem;

   /**
    * @param indent the horizontal margin of the bar, in pixels
    */
   public HintBar(final Composite parent, final ScriptEditor editor, final int indent)
   {
      super(parent, SWT.NONE);
      final GridLayout layout = new GridLayout(3, false);
      layout.marginWidth = indent;
      layout.marginHeight = 2;
      setLayout(layout);
      setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      setBackground(editor.getViewer().getTextWidget().getBackground());
      setBackgroundMode(SWT.INHERIT_FORCE);

      textLabel = new Label(this, SWT.NONE);
      textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      link = new Link(this, SWT.NONE);
      link.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

      final ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
      toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
      toggleItem = new ToolItem(toolBar, SWT.CHECK);
   }


   public void setHintText(final String text)
   {
      textLabel.setForeground(null);
      textLabel.setText(text);
      layout(true);
   }


   /**
    * @param error true to show the text in the error colour
    */
   public void setErrorText(final String text, final boolean error)
   {
      textLabel.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
      textLabel.setText(text);
      layout(true);
   }


   public void setLinkText(final String text)
   {
      link.setText("<a>" + text + "</a>");
      layout(true);
   }


   public void addLinkListener(final int eventType, final Listener listener)
   {
      link.addListener(eventType, listener);
   }


   public ToolItem getToggleItem()
   {
      return toggleItem;
   }


   public void setToggleText(final String text)
   {
      toggleItem.setText(text);
      layout(true, true);
   }


   public void addToggleListener(final int eventType, final Listener listener)
   {
      toggleItem.addListener(eventType, listener);
   }
}
