package t3.eldanex.gui.editor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;

/**
 * Responsible for simulating a typed welcome text animation on an IntelliShell output text area
 */
class WelcomeTextTyper implements Runnable
{
   private IDocument document;
   private String welcomeText;
   private final ShellOutputView outputView;
   private final Iterator lineIterator;
   private final int linesPerSecond;

   
   /**
    * @param outputView The result area to use
    * @param lines The lines to type out
    * @param linesPerSecond The number of typing steps per second
    */
   public WelcomeTextTyper(final ShellOutputView outputView, final List lines, final int linesPerSecond)
   {
      this.outputView = outputView;
      this.document = null;
      this.lineIterator = lines.iterator();
      this.linesPerSecond = linesPerSecond;
   }
   
   
   @Override
   public void run()
   {
      // Each step runs from the display timer, so the view may already be disposed by the time it
      // fires.
      if (outputView.isDisposed()) return;
      
      // Stop if the document was replaced while typing
      final IDocument currentDocument = outputView.getDocument();
      
      // First time
      if (document == null) captureWelcomeText();
      // The document is captured on the first step only; if the view's document is later replaced,
      // typing stops for good.
      if (document != currentDocument) return;

      // Stop if the first block is no longer the welcome block
      if (!"welcome".equals(outputView.getPartitionType(0))) return;

      final IUndoManager undoManager = outputView.getSourceViewer().getUndoManager();
      
      if (!lineIterator.hasNext()) {
         // Last step: restore the full welcome text
         outputView.replaceTextAt(0, welcomeText);
         
         // Clear the undo history
         if (undoManager != null) undoManager.reset();
         return;
      }
      
      final String textToAppend = (String) lineIterator.next();
      
      // Simulate typing the text.
      outputView.replaceTextAt(0, textToAppend);

      // Clear the undo history
      if (undoManager != null) undoManager.reset();

      // Step delay in ms, rounded: 20 lines per second gives 50. A linesPerSecond of 0 yields
      // Infinity, which int-casts to Integer.MAX_VALUE.
      outputView.getDisplay().timerExec((int) Math.round(1000.0 / linesPerSecond), this);
   }


   /**
    * Gets a reference to the original welcome text
    */
   private void captureWelcomeText()
   {
      document = outputView.getDocument();
      // Stays empty if region 0 cannot be read, in which case the last step writes an empty
      // string.
      welcomeText = "";
      
      final int regionStart = outputView.getRegionStart(0);
      final int regionEnd = outputView.getRegionEnd(0);
      
      try {
         welcomeText = document.get(regionStart, regionEnd - regionStart);
      } catch (final BadLocationException e) { /* can't read the welcome text */ }
   }

   
}
