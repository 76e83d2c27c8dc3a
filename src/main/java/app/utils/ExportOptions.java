package app.utils;

/**
 * The export preferences an export page contributes; {@link #DEFAULT} is the set a page without
 * preferences of its own reports.
 */
public class ExportOptions {

    public static final ExportOptions DEFAULT = new ExportOptions();
}
