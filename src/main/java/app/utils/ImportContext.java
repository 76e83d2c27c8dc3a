package app.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * A tab that edits a script which can be opened from and saved to a file. The main window works
 * with the file methods; a tab implements them through its script methods.
 */
public interface ImportContext {

    /** The paths most recently chosen in an open dialog, newest first. */
    List<String> RECENT_FILES = Collections.synchronizedList(new ArrayList<>());

    Shell getShell();

    EditionFeature getAppFeature();

    ScriptKind getScriptKind();

    String getScriptPath();

    void setScriptPath(String path);

    boolean isScriptSaved();

    void setScriptSaved(boolean isSaved);

    boolean isScriptModified();

    void setScriptModified(boolean isModified);

    void onScriptError(String message, Exception ex);

    boolean canLoadScript();

    boolean loadScript(String path, String text) throws Exception;

    /** The script text, or null when there is nothing to save. */
    String getScriptText() throws Exception;

    boolean saveScript(String path, String content) throws Exception;

    void onFileOpened(String text);

    /** The file name of the script, or an empty string while it has no file. */
    default String getScriptName() {
        String path = getScriptPath();
        return path == null ? "" : new File(path).getName();
    }

    default FileType getFileType() {
        return switch (getScriptKind()) {
            case SQL -> FileType.SQL;
        };
    }

    /** Reads the file as UTF-8 and loads it into the tab, which from then on saves to that file. */
    default void openFile(String path) throws Exception {
        String text = Files.readString(Paths.get(path), StandardCharsets.UTF_8);
        setScriptSaved(true);
        if (loadScript(path, text)) {
            onFileOpened(text);
        }
    }

    default void addRecentFile(String path) {
        synchronized (RECENT_FILES) {
            RECENT_FILES.remove(path);
            RECENT_FILES.add(0, path);
            if (RECENT_FILES.size() > 10) {
                RECENT_FILES.remove(10);
            }
        }
    }
}
