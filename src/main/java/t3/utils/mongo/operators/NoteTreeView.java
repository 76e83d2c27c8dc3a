package t3.utils.mongo.operators;

/**
 * Where the caret stands in the script text, which decides how proposals are quoted: in code, in
 * a comment, or inside a string literal that is not closed yet.
 */
public enum NoteTreeView {
    Code,
    SingleLineComment,
    MultiLineComment,
    UnterminatedSingleQuoteStringLiteral,
    UnterminatedDoubleQuoteStringLiteral
}
