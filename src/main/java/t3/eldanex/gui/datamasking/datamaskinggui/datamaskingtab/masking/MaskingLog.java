package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking;

import java.io.BufferedWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.editor.source.ScriptEditor;
import t3.utils.widgets.WidgetUtils;

/**
 * Writes the summary of a masking run, either to the log file of the run or to the editor that
 * shows its output.
 */
public final class MaskingLog {

    private MaskingLog() {
    }

    /**
     * @param target a BufferedWriter when toFile is set (null when no log file opened), otherwise
     *               a ScriptEditor
     */
    public static void writeSummary(Map<String, Object> settings, Object target, boolean toFile) {
        StringBuilder b = new StringBuilder();
        b.append("Data masking finished at ").append(LocalDateTime.now()).append(System.lineSeparator());
        settings.forEach((k, v) -> b.append("  ").append(k).append(": ").append(v).append(System.lineSeparator()));
        String summary = b.toString();
        if (toFile) {
            if (target instanceof BufferedWriter writer) {
                try {
                    writer.write(summary);
                    writer.flush();
                } catch (IOException e) {
                    Logger.warn(e, "Could not write the data masking summary.");
                }
            }
        } else if (target instanceof ScriptEditor editor) {
            WidgetUtils.runOnUi(() -> editor.setText(editor.getText() + summary));
        }
    }
}
