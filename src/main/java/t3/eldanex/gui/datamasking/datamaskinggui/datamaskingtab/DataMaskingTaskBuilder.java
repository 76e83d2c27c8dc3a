/*
 * Collects the settings for a masking run and turns them into a BatchingMaskingWriter. create()
 * fixes the sink, the items and the options, the optional with… calls adjust the editor and
 * logging flags, and build() passes everything on.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.MaskingOptions;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.data.importexport.sink.Sink;

public class DataMaskingTaskBuilder {
    
    private final Sink sink;
    private final List items;
    
    /**
     * A null options argument keeps this fresh default, so the writer never receives null options.
     */
    private MaskingOptions options = new MaskingOptions();
    private ScriptEditor editor = null;
    private File logFile = null;
    private boolean append = false;
    private boolean keepLog = false;

    private DataMaskingTaskBuilder(Sink sink, List items, MaskingOptions options) {
        this.sink = sink;
        this.items = items;
        if (options != null) {
            this.options = options;
        }
    }

    public DataMaskingTaskBuilder withEditor(ScriptEditor editor) {
        this.editor = editor;
        return this;
    }

    public DataMaskingTaskBuilder withLogFile(File f) {
        this.logFile = f;
        return this;
    }

    /**
     * The flag can only be turned on; the builder offers no way back to false.
     */
    public DataMaskingTaskBuilder withAppend() {
        this.append = true;
        return this;
    }

    public DataMaskingTaskBuilder withKeepLog() {
        this.keepLog = true;
        return this;
    }

    public static DataMaskingTaskBuilder create(Sink sink, List items, MaskingOptions options) {
        return new DataMaskingTaskBuilder(sink, items, options);
    }

    /**
     * Each call creates a new writer from the current field values, so later with… calls do not
     * affect writers already built.
     */
    public BatchingMaskingWriter build() {
        return new BatchingMaskingWriter(this.sink, this.items, this.options, this.editor, this.logFile, this.append, this.keepLog);
    }
}
