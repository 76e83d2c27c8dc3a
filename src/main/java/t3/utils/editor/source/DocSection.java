package t3.utils.editor.source;

/**
 * Kind of a section of a shell help document: its description or a usage example.
 */
public enum DocSection {
    DESCRIPTION,
    EXAMPLE
}
