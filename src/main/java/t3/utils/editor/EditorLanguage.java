package t3.utils.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

import t3.utils.editor.source.ScriptEditor;
import t3.utils.gui.theming.Theme;

/**
 * The languages a ScriptEditor can edit: each gives the partitioning (comments and strings), the
 * syntax colouring, content assist and the code folding of its text.
 */
public enum EditorLanguage {
    NO_LANGUAGE(null, null, false),
    JAVA_JSON("//", "/*", false, "true", "false", "null", "ObjectId", "ISODate", "NumberLong", "NumberInt", "NumberDecimal",
            "Timestamp", "BinData", "UUID", "MinKey", "MaxKey", "RegExp", "DBRef", "Date"),
    MEGASHELL("//", "/*", false, "var", "let", "const", "function", "return", "if", "else", "for", "while", "do", "break",
            "continue", "new", "this", "typeof", "instanceof", "in", "of", "try", "catch", "finally", "throw", "switch", "case",
            "default", "true", "false", "null", "undefined", "async", "await", "db", "use", "show", "print", "printjson",
            "ObjectId", "ISODate", "NumberLong", "NumberInt", "NumberDecimal", "UUID", "Date"),
    SQL("--", "/*", true, "select", "from", "where", "and", "or", "not", "in", "like", "is", "null", "as", "join", "inner",
            "left", "right", "outer", "on", "group", "by", "order", "having", "limit", "offset", "distinct", "asc", "desc",
            "insert", "into", "values", "update", "set", "delete", "between", "case", "when", "then", "else", "end", "count",
            "sum", "avg", "min", "max", "union", "all", "exists", "true", "false"),
    CSHARP("//", "/*", false, "using", "namespace", "class", "public", "private", "static", "void", "var", "new", "return",
            "if", "else", "foreach", "for", "in", "while", "await", "async", "string", "int", "long", "double", "bool", "true",
            "false", "null"),
    PYTHON("#", null, false, "import", "from", "as", "def", "class", "return", "if", "elif", "else", "for", "in", "while",
            "with", "try", "except", "finally", "True", "False", "None", "and", "or", "not", "print", "lambda"),
    PHP("//", "/*", false, "<?php", "use", "require", "new", "return", "function", "class", "public", "private", "static",
            "if", "else", "foreach", "as", "while", "echo", "true", "false", "null", "array"),
    RUBY("#", null, false, "require", "def", "end", "class", "module", "return", "if", "elsif", "else", "unless", "do",
            "each", "puts", "true", "false", "nil", "and", "or", "not", "while", "begin", "rescue");

    private static final String COMMENT = "__editor_comment";

    private static final String STRING = "__editor_string";

    private final String lineComment;

    private final String blockComment;

    private final boolean ignoreCase;

    private final String[] keywords;

    EditorLanguage(String lineComment, String blockComment, boolean ignoreCase, String... keywords) {
        this.lineComment = lineComment;
        this.blockComment = blockComment;
        this.ignoreCase = ignoreCase;
        this.keywords = keywords;
    }

    public FoldingStrategy getCodeFoldingStrategy() {
        return new FoldingStrategy(this.lineComment);
    }

    /**
     * Splits the text into comment, string and default partitions.
     */
    public IPartitionTokenScanner newPartitionScannerInstance(ScriptEditor editor) {
        RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
        scanner.setPredicateRules(new IPredicateRule[0]);
        if (this != NO_LANGUAGE) {
            IToken comment = new Token(COMMENT);
            IToken string = new Token(STRING);
            java.util.List<IPredicateRule> rules = new java.util.ArrayList<>();
            if (this.blockComment != null) rules.add(new MultiLineRule("/*", "*/", comment, (char) 0, true));
            rules.add(new EndOfLineRule(this.lineComment, comment));
            rules.add(new SingleLineRule("\"", "\"", string, '\\'));
            rules.add(new SingleLineRule("'", "'", string, '\\'));
            scanner.setPredicateRules(rules.toArray(new IPredicateRule[0]));
        }
        return scanner;
    }

    public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ScriptEditor editor, int tabWidth) {
        return new Configuration(processor, tabWidth);
    }

    private RuleBasedScanner createCodeScanner() {
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(new IRule[0]);
        if (this.keywords.length == 0) return scanner;
        IToken keyword = new Token(new TextAttribute(Theme.getColor("editor.keyword", new RGB(127, 0, 85)), null, SWT.BOLD));
        IToken number = new Token(new TextAttribute(Theme.getColor("editor.number", new RGB(9, 134, 88))));
        WordRule words = new WordRule(new IWordDetector() {
            @Override
            public boolean isWordStart(char c) {
                return Character.isJavaIdentifierStart(c) || c == '<';
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c) || c == '?';
            }
        }, Token.UNDEFINED, this.ignoreCase);
        for (String word : this.keywords) {
            words.addWord(word, keyword);
        }
        scanner.setRules(new IRule[] { words, new NumberRule(number) });
        return scanner;
    }

    private static RuleBasedScanner singleColourScanner(String themeKey, RGB defaultRgb) {
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(new IRule[0]);
        scanner.setDefaultReturnToken(new Token(new TextAttribute(Theme.getColor(themeKey, defaultRgb))));
        return scanner;
    }

    /**
     * Viewer configuration of one language: colouring per partition, the tab width and, when a
     * processor is given, content assist on the default partition.
     */
    private class Configuration extends SourceViewerConfiguration {
        private final IContentAssistProcessor processor;

        private final int tabWidth;

        Configuration(IContentAssistProcessor processor, int tabWidth) {
            this.processor = processor;
            this.tabWidth = tabWidth;
        }

        @Override
        public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
            return new String[] { IDocument.DEFAULT_CONTENT_TYPE, COMMENT, STRING };
        }

        @Override
        public int getTabWidth(ISourceViewer sourceViewer) {
            return this.tabWidth;
        }

        @Override
        public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
            PresentationReconciler reconciler = new PresentationReconciler();
            reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
            DefaultDamagerRepairer code = new DefaultDamagerRepairer(createCodeScanner());
            reconciler.setDamager(code, IDocument.DEFAULT_CONTENT_TYPE);
            reconciler.setRepairer(code, IDocument.DEFAULT_CONTENT_TYPE);
            if (EditorLanguage.this != NO_LANGUAGE) {
                DefaultDamagerRepairer comment = new DefaultDamagerRepairer(singleColourScanner("editor.comment", new RGB(63, 127, 95)));
                reconciler.setDamager(comment, COMMENT);
                reconciler.setRepairer(comment, COMMENT);
                DefaultDamagerRepairer string = new DefaultDamagerRepairer(singleColourScanner("editor.string", new RGB(42, 0, 255)));
                reconciler.setDamager(string, STRING);
                reconciler.setRepairer(string, STRING);
            }
            return reconciler;
        }

        @Override
        public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
            if (this.processor == null) return null;
            ContentAssistant assistant = new ContentAssistant();
            assistant.setContentAssistProcessor(this.processor, IDocument.DEFAULT_CONTENT_TYPE);
            assistant.enableAutoActivation(true);
            assistant.setAutoActivationDelay(300);
            assistant.enableAutoInsert(true);
            assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
            return assistant;
        }
    }

    /**
     * Computes the folding sections of a text: each bracket pair ({}, [] or ()) that spans more
     * than one line, outside strings and comments.
     */
    public static class FoldingStrategy {
        private final String lineComment;

        FoldingStrategy(String lineComment) {
            this.lineComment = lineComment;
        }

        public Set<Position> computeFoldingPositions(String text) {
            Set<Position> positions = new HashSet<>();
            Deque<Integer> open = new ArrayDeque<>();
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (c == '"' || c == '\'') {
                    i = skipString(text, i, c);
                } else if (this.lineComment != null && text.startsWith(this.lineComment, i)) {
                    int end = text.indexOf('\n', i);
                    i = end < 0 ? length : end;
                } else if (c == '/' && text.startsWith("/*", i)) {
                    int end = text.indexOf("*/", i + 2);
                    i = end < 0 ? length : end + 1;
                } else if (c == '{' || c == '[' || c == '(') {
                    open.push(i);
                } else if ((c == '}' || c == ']' || c == ')') && !open.isEmpty()) {
                    int start = open.pop();
                    int startLine = text.lastIndexOf('\n', start) + 1;
                    if (text.indexOf('\n', start) >= 0 && text.indexOf('\n', start) < i) {
                        // The section runs from the start of the opening line to the end of the
                        // closing line, so a collapsed section leaves its first line visible.
                        int lineEnd = text.indexOf('\n', i);
                        int end = lineEnd < 0 ? length : lineEnd + 1;
                        positions.add(new Position(startLine, end - startLine));
                    }
                }
            }
            return positions;
        }

        private static int skipString(String text, int start, char quote) {
            for (int i = start + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\') {
                    i++;
                } else if (c == quote || c == '\n') {
                    return i;
                }
            }
            return text.length();
        }
    }
}
