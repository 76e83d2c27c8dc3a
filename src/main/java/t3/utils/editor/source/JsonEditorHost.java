package t3.utils.editor.source;

/**
 * A dialog hosting a ScriptEditor with word wrap: it names the key under which the wrap setting is
 * stored and is told when the user toggles wrapping.
 */
public interface JsonEditorHost {

    String getSettingsKey();

    void setWordWrap(boolean enable);
}
