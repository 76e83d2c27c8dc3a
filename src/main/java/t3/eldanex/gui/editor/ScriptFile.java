package t3.eldanex.gui.editor;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A script open in an IntelliShell tab: the name it is shown and run under, and the file it was
 * loaded from.
 */
public class ScriptFile
{
   private final String name;
   private final File file;

   public ScriptFile(final String name, final File file)
   {
      this.name = name;
      this.file = file;
   }


   public String getName()
   {
      return name;
   }


   /**
    * @return the shell call that runs this script
    */
   public String getInvocation()
   {
      return "load(\"" + StringEscapeUtils.escapeEcmaScript(file.getAbsolutePath()) + "\")";
   }
}
