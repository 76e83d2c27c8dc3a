package t3.eldanex.gui.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Collects the output lines that a running shell statement writes on a worker thread and hands
 * them to the view in batches on the display thread.
 */
class OutputCollector
{
   private final Display display;
   private final Consumer<List> sink;
   private final List<Object> pending = new ArrayList<>();
   private boolean flushScheduled;

   OutputCollector(final Display display, final Consumer<List> sink)
   {
      this.display = display;
      this.sink = sink;
   }


   /**
    * @return a consumer for the output lines of one statement
    */
   Consumer createConsumer()
   {
      return this::add;
   }


   private void add(final Object line)
   {
      synchronized (pending) {
         // a null ends the statement's output
         if (line != null) pending.add(line);
         if (flushScheduled) return;
         flushScheduled = true;
      }
      if (!display.isDisposed()) display.asyncExec(this::flush);
   }


   private void flush()
   {
      final List<Object> batch;
      synchronized (pending) {
         batch = new ArrayList<>(pending);
         pending.clear();
         flushScheduled = false;
      }
      if (!batch.isEmpty()) sink.accept(batch);
   }
}
