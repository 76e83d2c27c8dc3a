package t3.eldanex.gui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

/**
 * Read-only text view of a shell's raw output. The text is kept in typed blocks (such as
 * "welcome" and "output"), so a block can be found and replaced again later.
 */
class ShellOutputView extends Composite
{
   /** Longer lines are cut to this length when appended. */
   private static final int MAX_LINE_LENGTH = 64000;

   private final SourceViewer sourceViewer;
   private final CompositeRuler ruler;
   private final LineNumberRulerColumn lineNumbers = new LineNumberRulerColumn();
   private final Menu contextMenu;
   private final List<Block> blocks = new ArrayList<>();
   private List<Object> lines = new ArrayList<>();
   private String blockType = "output";
   private boolean lineNumbersVisible;

   ShellOutputView(final Composite parent, final int style)
   {
      super(parent, style);
      setLayout(new FillLayout());

      ruler = new CompositeRuler();
      sourceViewer = new SourceViewer(this, ruler, null, false, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
      sourceViewer.setDocument(new Document());
      sourceViewer.setEditable(false);

      final StyledText text = sourceViewer.getTextWidget();
      text.setFont(JFaceResources.getTextFont());
      contextMenu = new Menu(text);
      text.setMenu(contextMenu);
   }


   SourceViewer getSourceViewer()
   {
      return sourceViewer;
   }


   IDocument getDocument()
   {
      return sourceViewer.getDocument();
   }


   Menu getContextMenu()
   {
      return contextMenu;
   }


   void setLineNumbersVisible(final boolean visible)
   {
      if (visible == lineNumbersVisible) return;
      lineNumbersVisible = visible;
      if (visible) ruler.addDecorator(0, lineNumbers);
      else ruler.removeDecorator(lineNumbers);
      ruler.relayout();
   }


   void setOverviewRulerVisible(final boolean visible)
   {
      sourceViewer.showAnnotationsOverview(visible);
   }


   /**
    * Sets the type of the block that the next appended text opens.
    */
   void setBlock(final String type)
   {
      blockType = type;
   }


   /**
    * Appends text as a new block of the current type.
    *
    * @param reveal true to scroll to the end of the text afterwards
    */
   void appendText(final String text, final boolean reveal)
   {
      final IDocument document = getDocument();
      final int start = document.getLength();
      appendRaw(text);
      blocks.add(new Block(blockType, start, document.getLength()));
      if (reveal) revealEnd();
   }


   /**
    * Appends text outside of any block.
    */
   void appendRaw(final String text)
   {
      final IDocument document = getDocument();
      try {
         document.replace(document.getLength(), 0, text);
      } catch (final BadLocationException e) {
         Logger.error(e, "Unable to append shell output");
      }
   }


   /**
    * Appends output lines, each cut to the longest line length shown.
    *
    * @param startOnNewLine true when the lines must not continue a line already written
    * @return true if some lines had to be truncated
    */
   boolean appendLines(final List newLines, final boolean startOnNewLine)
   {
      boolean truncated = false;
      final StringBuilder text = new StringBuilder();

      final IDocument document = getDocument();
      if (startOnNewLine && document.getLength() > 0 && !document.get().endsWith("\n")) text.append('\n');

      for (final Object item : newLines)
      {
         String line = String.valueOf(item);
         if (line.length() > MAX_LINE_LENGTH) {
            line = line.substring(0, MAX_LINE_LENGTH);
            truncated = true;
         }
         // the shell's lines come with their line break
         text.append(line.endsWith("\n") ? line : line + '\n');
         lines.add(item);
      }

      setBlock("output");
      appendText(text.toString(), true);
      return truncated;
   }


   /**
    * Replaces the output lines kept and writes them as the whole text.
    */
   void setLines(final List<Object> newLines)
   {
      lines = new ArrayList<>(newLines);
      final StringBuilder text = new StringBuilder();
      for (final Object line : lines) text.append(line).append('\n');
      setText(text.toString());
   }


   void setText(final String text)
   {
      blocks.clear();
      getDocument().set(text);
   }


   void clearOutput()
   {
      blocks.clear();
      lines.clear();
      getDocument().set("");
   }


   /**
    * @return the type of the block at the given index, or null where there is none
    */
   String getPartitionType(final int index)
   {
      return index < blocks.size() ? blocks.get(index).type : null;
   }


   int getRegionStart(final int index)
   {
      return index < blocks.size() ? blocks.get(index).start : 0;
   }


   int getRegionEnd(final int index)
   {
      return index < blocks.size() ? blocks.get(index).end : 0;
   }


   /**
    * Replaces the text of the block at the given index; the blocks after it move along.
    */
   void replaceTextAt(final int index, final String text)
   {
      if (index >= blocks.size()) return;

      final Block block = blocks.get(index);
      try {
         getDocument().replace(block.start, block.end - block.start, text);
      } catch (final BadLocationException e) {
         Logger.error(e, "Unable to replace shell output");
         return;
      }

      final int shift = text.length() - (block.end - block.start);
      block.end += shift;
      for (int i = index + 1; i < blocks.size(); i++) {
         blocks.get(i).start += shift;
         blocks.get(i).end += shift;
      }
   }


   @Override
   public void redraw()
   {
      super.redraw();
      sourceViewer.getTextWidget().redraw();
   }


   private void revealEnd()
   {
      final StyledText text = sourceViewer.getTextWidget();
      text.setTopIndex(text.getLineCount() - 1);
   }


   /**
    * A typed range of the text.
    */
   private static class Block
   {
      final String type;
      int start;
      int end;

      Block(final String type, final int start, final int end)
      {
         this.type = type;
         this.start = start;
         this.end = end;
      }
   }
}
