package t3.utils.export.formatoptions;

/**
 * The settings that a format writer renders documents with; a new instance holds the defaults
 * of the clipboard and shell output.
 */
public class FormatOptions {
}
